/*
 * Settings screen built on AbstractActivity, so opening it can itself start a configuration
 * download when the stored one is stale. Deleting all expenses and refreshing the natures both go
 * through askThen, which runs the action only when OK is pressed. Disconnecting clears the stored
 * password and returns to S1 at once, with no confirmation.
 */
package fr.pridalix.cleemy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import fr.pridalix.dao.Dal;
import fr.pridalix.model.Constantes;
import fr.pridalix.model.Utils;

/**
 * = écran des paramètres : supprimer toutes les dépenses, mettre à jour les natures, se déconnecter
 */
public class S6_SettingsActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_s6__settings);

		findViewById(R.id.S6_RemoveAllDepense).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askThen(R.string.questionClearDepenses, new Runnable() {
					@Override
					public void run() {
						Dal.getInstance(S6_SettingsActivity.this).deleteAllDepenses();
					}
				});
			}
		});

		findViewById(R.id.S6_RefreshAllNatures).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askThen(R.string.questionUpdateConfiguration, new Runnable() {
					@Override
					public void run() {
						// Uses the inherited download, whose progress dialog, toasts and handling
						// of a rejected token all come from AbstractActivity.
						updateConfiguration();
					}
				});
			}
		});

		findViewById(R.id.S6_Disconnect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the password preference is removed here; other stored preferences are left
				// as they are.
				Utils.insertTextWithinPreference(null, Constantes.SHARED_PREF_PASSWORD, S6_SettingsActivity.this);
				backToS1();
			}
		});
	}

	/** Pose la question, et lance l'action si l'utilisateur répond OK */
	private void askThen(int question, final Runnable action) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.information))
				.setMessage(getString(question))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs on the dialog's click, after the user confirmed; Cancel has no
						// listener, so it only closes the dialog and the action never runs.
						action.run();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
