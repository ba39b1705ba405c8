package fr.pridalix.cleemy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import fr.pridalix.beans.ConfigManager;
import fr.pridalix.model.Constantes;
import fr.pridalix.model.Utils;

/**
 * Base des écrans S2 à S7 : télécharge la configuration (les natures) quand elle ne l'a jamais
 * été ou l'a été il y a plus de DAYS_BETWEEN_EACH_UPDATE jours, et renvoie sur S1 quand le
 * serveur refuse le token.
 */
public abstract class AbstractActivity extends FragmentActivity implements ConfigManager.ConfigurationInterface {

	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	private ProgressDialog waitProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lastUpdate = Utils.getTextFromPreference(Constantes.SHARED_PREF_DATE_LAST_UPDATE, this);
		if (lastUpdate == null
				|| System.currentTimeMillis() - Long.parseLong(lastUpdate) > Constantes.DAYS_BETWEEN_EACH_UPDATE * ONE_DAY) {
			updateConfiguration();
		}
	}

	/** Télécharge la configuration avec l'url et le token stockés */
	protected void updateConfiguration() {
		ConfigManager configManager = ConfigManager.getInstance(this);
		configManager.delegate = this;
		configManager.updateConfiguration(Utils.getTextFromPreference(Constantes.SHARED_PREF_URL, this)
				+ Constantes.LINK_WS_GETCONFIG + Utils.getTextFromPreference(Constantes.SHARED_PREF_LONG_TOKEN, this));
	}

	@Override
	public void onConfigurationStartDownloading() {
		waitProgress = new ProgressDialog(this);
		waitProgress.setIndeterminate(true);
		waitProgress.setCancelable(false);
		waitProgress.setMessage(getString(R.string.natureUpdate));
		waitProgress.show();
	}

	@Override
	public void onConfigurationDownloadSuccess(String configuration) {
		Utils.insertTextWithinPreference(String.valueOf(System.currentTimeMillis()), Constantes.SHARED_PREF_DATE_LAST_UPDATE, this);
		showToast(R.string.natureUpdateSuccess);
	}

	@Override
	public void onConfigurationDownloadFail(int erreur) {
		showToast(R.string.natureUpdateFailed);
	}

	@Override
	public void onConfigurationDownloadFinished() {
		dismissProgress();
	}

	/** Le token est refusé : le mot de passe est oublié et l'utilisateur revient sur S1 */
	@Override
	public void onTokenRejected() {
		Utils.insertTextWithinPreference(null, Constantes.SHARED_PREF_PASSWORD, this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				new AlertDialog.Builder(AbstractActivity.this)
						.setTitle(getString(R.string.information))
						.setMessage(getString(R.string.tokenRejected))
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								backToS1();
							}
						})
						.show();
			}
		});
	}

	/** Retour à l'écran de connexion en fermant les écrans ouverts */
	protected void backToS1() {
		Intent toS1 = new Intent(this, S1_ConnexionActivity.class);
		toS1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(toS1);
		finish();
	}

	private void showToast(final int message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AbstractActivity.this, getString(message), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void dismissProgress() {
		if (waitProgress != null && waitProgress.isShowing()) {
			waitProgress.dismiss();
		}
	}
}
