package fr.pridalix.cleemy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import fr.pridalix.beans.AuthentificationManager;
import fr.pridalix.model.Utils;

public class S1_ConnexionActivity extends Activity implements AuthentificationManager.AuthentificationInterface{
	
	//Widgets connexion
	private Button connexion;
	private EditText urlEditText;
	private EditText loginEditText;
	private EditText passwordEditText;
	
	//Variable d'indentification
	private String url;
	private String login;
	private String password;
	
	//bar de progression
	private ProgressDialog waitProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//définit l'orientation a afficher par le téléphone (PORTRAIT)
		//valeur possible (PORTRAIT 1, PAYSAGE 0)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_s1__connexion);
		
		//Suprime le premier lancement dans la backstack de tache qui se situe sur le retour en arrière.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null
					&& action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		//	Si l'utilisateur est déja connecter
		redirectUserIfConnected();
		
		//Inittialisation du context
		initView();
		
		//Bind les évenements (onclick)
		bindListenner();
		
	}
	
	/**
	 * 	Methode qui permet de ne pas charger la page de connexion si le login est déja stocker.
	 */
	private void redirectUserIfConnected(){
		String password = Utils.getTextFromPreference("password", this);
		
		if (password != null){
			startActivity(new Intent(this,S2_DepensesActivity.class));
			//finish permet de ne pas venir sur cette activité si on appuie sur bouton return
			finish();
		}
	}
	
	/**
	 * 	Instencie les objets
	 */
	private void initView() {
		connexion = (Button) findViewById(R.id.S1_connexionButton);
		urlEditText = (EditText) findViewById(R.id.S1_UrlEditText);
		loginEditText = (EditText) findViewById(R.id.S1_LoginEditText);
		passwordEditText = (EditText) findViewById(R.id.S1_PasswordEditText);
		String personnalUrl = Utils.getTextFromPreference("connectionUrl", this);
		
		//Charge l'url de connexion si elle n'est pas null.
		//SI null créé l'objet
		if (personnalUrl == null){
			Utils.insertTextWithinPreference("", "connectionUrl", this);
			Utils.insertTextWithinPreference("", "login", this);
		}
		//L'appel doit être ici sinon si 1ÈRE fois d'execution de l'application le charge textFromPreferences sera null
		//prend la valeur de l'url personnaliser de l'utilisateur dans les préférences de l'application
		urlEditText.setText(Utils.getTextFromPreference("connectionUrl",this));
		//Récupère le login enregistré dans les préférences
		loginEditText.setText(Utils.getTextFromPreference("login",this));
		
		//Set the url by defaut if "" on users phone
		if (urlEditText.getText().toString().trim().equals("")){
			urlEditText.setText("https://");
		}
		
	}
	
	/**
	 * 	Bind les events du context
	 */
	private void bindListenner() {
		connexion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isConnected(S1_ConnexionActivity.this)) {
					AuthentificationManager authentificationManager = AuthentificationManager.getInstance(S1_ConnexionActivity.this);
					
					//Initialisation du context
					url = urlEditText.getText().toString();
					login = loginEditText.getText().toString();
					password = passwordEditText.getText().toString();
					
					if (!url.trim().equals("") && !login.trim().equals("") && !password.trim().equals("")){
						//Action Activity pour retours de l'authentification
						authentificationManager.delegate = S1_ConnexionActivity.this;
						authentificationManager.authenticate(url, login, password);
					} else {
						Utils.showAlertMessage(S1_ConnexionActivity.this, getString(R.string.identifiantAbsent),getString(R.string.errorAuthentification));
					}
				} else {
					Utils.showAlertMessage(S1_ConnexionActivity.this, getString(R.string.noInternet), getString(R.string.information));
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onFinishAuthentification() {
	}

	@Override
	public void onSuccesAuthentification() {
		//Exécution sur le thread UI
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				waitProgress.dismiss();
				Log.i("ConnexionActivity", "dismissed progress");
			}
		});
		
		//Enregistre la session utilisateur si l'authentification a réussi.
		Utils.insertTextWithinPreference(url, "connectionUrl", this);
		Utils.insertTextWithinPreference(login, "login", this);
		Utils.insertTextWithinPreference(Utils.hashPassword(login, password), "password", this);
		
		Intent fromS1ToS2 = new Intent(this,S2_DepensesActivity.class);
		//Indique à android que l'activitée déja instenciée et en desous dans la back stack doit être en tête de liste de cette dernière.
		fromS1ToS2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(fromS1ToS2);
		
	}

	@Override
	public void onFailAuthentification(int codeError) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				waitProgress.dismiss();
				Utils.showAlertMessage(S1_ConnexionActivity.this, getString(R.string.errorAuthentification), getString(R.string.information));
			}
		});
		
	}

	@Override
	public void onAskForAuthentification() {
		//Ouverture de la boite de dialog
		waitProgress = new ProgressDialog(this);
		waitProgress.setIndeterminate(true);
		waitProgress.setCancelable(true);
		waitProgress.setCanceledOnTouchOutside(false);
		waitProgress.setMessage(getString(R.string.askForAuthentification));
		waitProgress.show();
		
		waitProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				//On arrête l'authentification si la popup est annulée
				AuthentificationManager.getInstance(S1_ConnexionActivity.this).stopAuthentification();
				
			}
		});
	}

}
