/*
 * Builds an expense entry form at run time from a list of field descriptions, then saves what the
 * user typed. The fields come either from a nature passed in the launching intent, for a new
 * expense, or from an existing expense's stored values and configuration, for an edit. Each field
 * becomes a fragment, added to one container and kept in creation order. On confirm, the fragments
 * are read in that order into a map keyed by field id, checked for empty compulsory values,
 * serialized to JSON and written through the data layer before returning to the expense list. In
 * parallel, a location client connects in onStart, and the first fix accurate enough is pushed
 * into every GPS fragment before the client disconnects.
 */
package fr.pridalix.cleemy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import fr.pridalix.dao.Dal;
import fr.pridalix.model.Constantes;
import fr.pridalix.model.Depense;
import fr.pridalix.model.Field;
import fr.pridalix.model.JsonParser;
import fr.pridalix.model.Nature;
import fr.pridalix.model.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * = écran de saisie des dépenses
 */
public class S4_DepenseFormActivity<E> extends AbstractActivity  implements GooglePlayServicesClient.ConnectionCallbacks,
																			GooglePlayServicesClient.OnConnectionFailedListener, 
																			LocationListener { 
	private ImageButton confirmDepense;
	private ImageButton deleteDepense;
	private TextView depenseName;
	/**
	 * Field descriptions that drive buildForm; assigned only in onCreate, from whichever intent
	 * extra is present.
	 */
	private ArrayList<Field> fields;
	/**
	 * Expense being edited; when the screen creates a new expense it stays null until storeDepense
	 * builds one.
	 */
	private Depense selectedDepense;
	/**
	 * Nature of a new expense; non-null only when the intent carried a "Nature" extra, and it
	 * takes precedence over "Depense".
	 */
	private Nature selectedNature;
	/**
	 * Values to save, keyed by field id; recreated on every confirm, with each value put through
	 * an unchecked cast to E.
	 */
	private HashMap<String, E> storedValue;
	/**
	 * Fragments in the same order as the fields, so collection and lookups walk the form top to
	 * bottom.
	 */
	private ArrayList<Fragment> fragmentsForm = new ArrayList<Fragment>();
	/**
	 * Validity of the last collection pass; set to true at the start of the pass and only ever
	 * cleared afterwards.
	 */
	private boolean isValide;
	private LocationClient mLocationClient;
    private LocationRequest mLocationRequest;
    
    // Masque le clavier au retour sur l'écran si aucun mode n'est défini
    @Override
    protected void onResume() { 
     super.onResume(); 
     // A mode of 0 means no mode was set, so a hidden-keyboard mode already set by clearFocus is
     // left untouched.
     if (getWindow().getAttributes().softInputMode == 0) { 
    getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
     } 
    } 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_s4__depense_form);
				
		// Views must be bound first, because both branches below change the delete button and the
		// title.
		initViews();
				
		// On récupère la nature et les champs liés
		if (getIntent().getParcelableExtra("Nature") != null) {
			selectedNature = getIntent().getParcelableExtra("Nature");
			fields = selectedNature.getFields();
			// A new expense has nothing stored yet, so there is nothing to delete.
			deleteDepense.setVisibility(View.INVISIBLE);
			depenseName.setText(selectedNature.getNom());
		}
		// On récupère la dépense déjà saisie et les valeurs contenus
		else if (getIntent().getParcelableExtra("Depense") != null) {
			selectedDepense = getIntent().getParcelableExtra("Depense");
			// For an edit, the form is rebuilt from the expense's own saved values and
			// configuration rather than from a nature.
			fields = JsonParser.getFieldsFromDepense(selectedDepense.getDep_Values(), selectedDepense.getDep_Configuration());	
			deleteDepense.setVisibility(View.VISIBLE);
			depenseName.setText(selectedDepense.getNom());
		}
		// On initialise la localisation
		initLocationElements();		
		buildForm();
	}
	
	/**
	 * The activity serves as the connection, failure and location callback for the client, and the
	 * request asks for high-accuracy fixes at the interval set in Constantes.
	 */
	private void initLocationElements() {
		// Initialisation du LocationClient
		mLocationClient = new LocationClient(S4_DepenseFormActivity.this, this, this);
		// Crée requete de Localisation
		mLocationRequest = LocationRequest.create();
	    // On utilise la locataion la plus précise
	    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	    // On fixe l'interval des mises à jour
	    mLocationRequest.setInterval(Constantes.UPDATE_INTERVAL);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Connecting only starts the sequence; updates are requested in onConnected once the
		// connection is up.
		mLocationClient.connect();
	}
	
	@Override
	protected void onStop() {
		// onLocationChanged may already have disconnected after a good fix, so disconnect only if
		// still connected.
		if (mLocationClient.isConnected()) {
			mLocationClient.disconnect();
		}
		super.onStop();
	}
	
	private void initViews() {
		confirmDepense = (ImageButton) findViewById(R.id.S4_confirmDepense);
		deleteDepense = (ImageButton) findViewById(R.id.S4_removeDepense);
		depenseName = (TextView) findViewById(R.id.S4_depenseTitle);
		
		confirmDepense.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDepense();
			}
		});
		
		// The delete button is visible only when editing, so selectedDepense is set whenever this
		// dialog can be confirmed.
		deleteDepense.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(S4_DepenseFormActivity.this);
				alertDialog.setTitle(S4_DepenseFormActivity.this.getString(R.string.information));
				alertDialog.setMessage(S4_DepenseFormActivity.this.getString(R.string.questionDeleteDepense));
				alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Dal.getInstance(S4_DepenseFormActivity.this).removeDepense(selectedDepense);
						backToS2();
					}
				});
				alertDialog.setNegativeButton(S4_DepenseFormActivity.this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.s4__depense_form, menu);
		return true;
	}
	
	/**
	 * The transaction is committed and the fragment recorded immediately; callers then set the
	 * fragment's properties on the returned object.
	 */
	private void addFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.S4_ParentFragmentView, fragment);
		fragmentTransaction.commit();
		fragmentsForm.add(fragment);
	}

	/**
	 * Maps each field type string to a fragment; "text", "int" and "amount" all use FragmentText
	 * and differ only in the keyboard code passed to it, and an unmatched type adds no fragment,
	 * so its value is never collected.
	 */
	private void buildForm() {
		for (Field field: fields) {
			if (field.getType().equals("text")) {
				FragmentText fragmentText = new FragmentText();
				addFragment(fragmentText);
				fragmentText.setKeyboardType(2);
				fragmentText.setIdentifiant(field.getId());
				fragmentText.setValue(field.getValue());
				fragmentText.setName(field.getName());
				fragmentText.setCompulsory(field.isCompulsory());
			}
			else if (field.getType().equals("textarea")) {
				FragmentCommentaire fragmentCommentaire = new FragmentCommentaire();
				addFragment(fragmentCommentaire);
				fragmentCommentaire.setIdentifiant(field.getId());
				fragmentCommentaire.setValue(field.getValue());
				fragmentCommentaire.setName(field.getName());
				fragmentCommentaire.setCompulsory(field.isCompulsory());
			}
			else if (field.getType().equals("int")) {
				FragmentText fragmentText = new FragmentText();
				addFragment(fragmentText);
				fragmentText.setKeyboardType(3);
				fragmentText.setIdentifiant(field.getId());
				fragmentText.setValue(field.getValue());
				fragmentText.setName(field.getName());
				fragmentText.setCompulsory(field.isCompulsory());
			}
			else if (field.getType().equals("checkbox")) {
				FragmentCheck fragmentCheck = new FragmentCheck();
				addFragment(fragmentCheck);
				fragmentCheck.setIdentifiant(field.getId());
				fragmentCheck.setValue(field.getValue());
				fragmentCheck.setCompulsory(field.isCompulsory());
				fragmentCheck.setName(field.getName());
			}
			else if (field.getType().equals("date")) {
				FragmentDate fragmentDate = new FragmentDate();
				addFragment(fragmentDate);
				fragmentDate.setIdentifiant(field.getId());
				fragmentDate.setValue(field.getValue());
				fragmentDate.setName(field.getName());
				fragmentDate.setCompulsory(field.isCompulsory());
			}
			else if (field.getType().equals("file")) {
				FragmentPhoto fragmentPhoto = new FragmentPhoto();
				addFragment(fragmentPhoto);
				fragmentPhoto.setIdentifiant(field.getId());
				fragmentPhoto.setValue(field.getValue());
				fragmentPhoto.setName(field.getName());
				fragmentPhoto.setCompulsory(field.isCompulsory());	
			}
			else if (field.getType().equals("list")) {
				FragmentEnum fragmentEnum = new FragmentEnum();
				addFragment(fragmentEnum);
				fragmentEnum.setIdentifiant(field.getId());
				fragmentEnum.setName(field.getName());
				fragmentEnum.setCompulsory(field.isCompulsory());
				fragmentEnum.setValues(JsonParser.getEnumValues(field.getSource(), this));
				
				// For a new expense, a list value remembered for this nature overrides the field's
				// default; for an edit, the stored value is kept.
				if (this.selectedNature != null) {
					// The preference key is the nature id alone, so all list fields of one nature
					// share a single remembered value.
					String listDefaultValue = Utils.getTextFromPreference(String.valueOf(selectedNature.getIdentifiant()), this);
					if (listDefaultValue != null) {
						fragmentEnum.setValue(listDefaultValue);
					}// soit une valeur a déjà été sélcetionnée soit via le serveur
					else {
						fragmentEnum.setValue(field.getValue());
					}
				}
				else {
					fragmentEnum.setValue(field.getValue());
				}
			}
			else if (field.getType().equals("amount")) {
				FragmentText fragmentText = new FragmentText();
				addFragment(fragmentText);
				fragmentText.setKeyboardType(1);
				fragmentText.setIdentifiant(field.getId());
				fragmentText.setValue(field.getValue());
				fragmentText.setName(field.getName());
				fragmentText.setCompulsory(field.isCompulsory());
			}
			else if (field.getType().equals("gps")) {
				FragmentGps fragmentGps = new FragmentGps();
				addFragment(fragmentGps);
				fragmentGps.setIdentifiant(field.getId());
				fragmentGps.setValue(field.getValue());
				fragmentGps.setName(field.getName());
				fragmentGps.setCompulsory(field.isCompulsory());
			}
		}
	}
	
	// cas où on doit tester un String simple
	private void confirmValueOfField(String value, boolean compulsory) {
		Log.e("compulsory", String.valueOf(compulsory));
		Log.e("value", value.trim());
		if (compulsory && value.trim().equals("")) {
			Log.e("isValid", "false");
			isValide = false;
		}
	}
	
	// cas où on doit avoir un tableau associatif
	private void confirmValueOfField(HashMap<String, String> value, boolean compulsory) {
		if (compulsory && value.size() == 0) {
			isValide = false;
		}
	}
	
	/**
	 * The same fix is given to every GPS fragment on the form, and each is flagged as holding an
	 * acceptable location.
	 */
	private void setAcceptableLocationToFragmentGps(Location acceptableLocation) {
		for (Fragment element : fragmentsForm) {
			if (element instanceof FragmentGps) {
				FragmentGps fragmentGps = (FragmentGps) element;
				fragmentGps.setHasAcceptableLocation(true);
				fragmentGps.setCurrentLocation(acceptableLocation);
			}
		}
	}
	
	/**
	 * Must run after confirmDepense has created storedValue; it resets isValide, then copies every
	 * fragment's value under its id and checks compulsory fields.
	 */
	private void collectFragmentValues() {
		HashMap<String, HashMap<String, String>> coordinate = new HashMap<String, HashMap<String,String>>();
		
		isValide = true;
		for (Fragment element : fragmentsForm) {
			if (element instanceof FragmentText) {
				FragmentText currentFragment = (FragmentText) element;
				confirmValueOfField(currentFragment.getValue(), currentFragment.isCompulsory());
				storedValue.put(currentFragment.getIdentifiant(), (E) currentFragment.getValue());
			} 
			else if (element instanceof FragmentGps) {
				FragmentGps currentFragment = (FragmentGps) element;
				if (coordinate.size() == 1) {
					coordinate.put("gpsEnd", currentFragment.getValue());
				}
				else {
					coordinate.put("gpsStart", currentFragment.getValue());
				}
				confirmValueOfField(currentFragment.getValue(), currentFragment.isCompulsory());
				storedValue.put(currentFragment.getIdentifiant(), (E) currentFragment.getValue());
			}
			else if (element instanceof FragmentDate) {
				FragmentDate currentFragment = (FragmentDate) element;
				confirmValueOfField(currentFragment.getValue(), currentFragment.isCompulsory());
				storedValue.put(currentFragment.getIdentifiant(), (E) currentFragment.getValue());
			}
			else if (element instanceof FragmentEnum) {
				FragmentEnum currentFragment = (FragmentEnum) element;
				confirmValueOfField(currentFragment.getValue(), currentFragment.isCompulsory());
				storedValue.put(currentFragment.getIdentifiant(), (E) currentFragment.getValue());
				// on mémorise la valeur choisie comme valeur par défaut de la nature
				if (selectedNature != null) {
					Utils.insertTextWithinPreference(currentFragment.getValue(), String.valueOf(selectedNature.getIdentifiant()), this);
				}
				else {
					Utils.insertTextWithinPreference(currentFragment.getValue(), String.valueOf(selectedDepense.getNatureIdentifiant()), this);
				}
			}
			else if (element instanceof FragmentCommentaire) {
				FragmentCommentaire currentFragment = (FragmentCommentaire) element;
				confirmValueOfField(currentFragment.getValue(), currentFragment.isCompulsory());
				storedValue.put(currentFragment.getIdentifiant(), (E) currentFragment.getValue());
			}
			else if (element instanceof FragmentPhoto) {
				FragmentPhoto currentFragment = (FragmentPhoto) element;
				confirmValueOfField(currentFragment.getValue(), currentFragment.isCompulsory());
				storedValue.put(currentFragment.getIdentifiant(), (E) currentFragment.getValue());
			}
			else if (element instanceof FragmentCheck) {
				FragmentCheck currentFragment = (FragmentCheck) element;
				confirmValueOfField(currentFragment.getValue(), currentFragment.isCompulsory());
				Log.e("fragment check", currentFragment.getValue());
				storedValue.put(currentFragment.getIdentifiant(), (E) currentFragment.getValue());
			}
		}
	}
	
	private void confirmDepense() {
		// A fresh map on each attempt keeps values from a cancelled attempt from carrying over.
		storedValue = new HashMap<String, E>();
		/*
		 * On insert deux valeurs précédent le formulaire.
		 * -La façon dont on enregistre la dépense 
		 * -l'id de la nature
		 */
		storedValue.put("source", (E) "android");
		// These two keys go in before the fragment values, so a field whose id is "source" or
		// "idNature" would overwrite them.
		if (selectedNature != null) {
			storedValue.put("idNature", (E) String.valueOf(selectedNature.getIdentifiant()));
		}
		else {
			storedValue.put("idNature", (E) String.valueOf(selectedDepense.getNatureIdentifiant()));
		}
		
		collectFragmentValues();
		
		// An incomplete form can still be saved: confirming the dialog stores it with send state
		// 5, cancelling keeps the user on the form, and a complete form is stored with state 1.
		if (isValide == false) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getString(R.string.titleMessageFormNotReadyYet));
			alertDialog.setMessage(getString(R.string.messageFormNotReadyYet));
			alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					storeDepense(5);
				}
			});
			alertDialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
		else {
			storeDepense(1);
		}
	}
	
	/**
	 * Returns the first fragment in form order whose class is the same as, or a superclass of, the
	 * given class, or null if none matches. For FragmentText only the field with id
	 * "transactionAmount" matches, so with a text field "label" followed by that amount field, the
	 * label is skipped and the amount fragment is returned.
	 */
	private Fragment getFragmentByClass(Class<?> myClass) {
		Fragment currentFragment = null;
		for (Fragment fragment : fragmentsForm) {
			if (fragment.getClass().isAssignableFrom(myClass)) {
				// cas particulier de la transactionAmount qui possède un clavier de type text.
				if (fragment instanceof FragmentText) {
					FragmentText currentFragmentText =  (FragmentText) fragment;
					if (currentFragmentText.getIdentifiant().equals("transactionAmount")) {
						currentFragment = fragment;
						break;
					}
				}
				else
				{
					currentFragment = fragment;
					break;
				}
			}
		}
		return currentFragment;
	}
	
	/**
	 * Derives the summary shown in the list from the form: the price defaults to "N/A" when there
	 * is no amount field or it is blank, the date to "N/A", and the image name to an empty string.
	 */
	private void storeDepense(int etatEnvoi) {
		try {
			FragmentText 	 fragmentTextPrix = (FragmentText) getFragmentByClass(FragmentText.class);
			FragmentPhoto 	 fragmentPhoto = (FragmentPhoto) getFragmentByClass(FragmentPhoto.class);
			FragmentDate 	 fragmentDate = (FragmentDate) getFragmentByClass(FragmentDate.class);

			String prix = "N/A";
			String imageName = "";
			String dateDep = "N/A";
						
			if (fragmentTextPrix != null && !fragmentTextPrix.getValue().trim().equals("")) {
				prix = String.valueOf(fragmentTextPrix.getValue());
			}
			if (fragmentPhoto != null) {
				imageName = String.valueOf(fragmentPhoto.getValue());
			}
			if (fragmentDate != null) {
				dateDep = String.valueOf(fragmentDate.getValue());
			}
			
			String depValues = JsonParser.getJsonFromDepenseValues(storedValue);

			// An edited expense is updated in place; a new one is built from the nature's name,
			// icon and configuration with -1 as its identifier.
			if (selectedDepense != null) {
				selectedDepense.setDep_Values(depValues);
				selectedDepense.setEtat_Envoi(etatEnvoi);
				selectedDepense.setPrix(prix);
				selectedDepense.setDateDep(dateDep);
				selectedDepense.setImageName(imageName);
			}
			else {
				selectedDepense = new Depense(-1,
											  etatEnvoi, 
											  prix ,
											  selectedNature.getNom(), 
											  selectedNature.getIcon(), 
											  depValues, 
											  selectedNature.getConfiguration(), 
											  dateDep, 
											  selectedNature.getIdentifiant(),
											  imageName
											);
			}
			
			// enregistrement en base
			Dal dal = Dal.getInstance(this);
			// A failed write only shows an alert; the screen still returns to the list.
			if (!dal.insertOrUpdateDepense(selectedDepense)) {
				Utils.showAlertMessage(this, getString(R.string.unknownError), getString(R.string.information));
			}
			
			backToS2();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void backToS2() {
		Intent fromS4ToS2 = new Intent(this, S2_DepensesActivity.class);
		fromS4ToS2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // pour revenir à S2 en fermant les écrans ouverts au-dessus
		startActivity(fromS4ToS2);	
	}

	
	/**
	 * These configuration and token callbacks only delegate to AbstractActivity and add no
	 * behaviour for this screen.
	 */
	@Override
	public void onConfigurationStartDownloading() {
		super.onConfigurationStartDownloading();
	}
	
	@Override
	public void onConfigurationDownloadSuccess(String configuration) {
		super.onConfigurationDownloadSuccess(configuration);
	}
	
	@Override
	public void onConfigurationDownloadFail(int codeError) {
		super.onConfigurationDownloadFail(codeError);
	}
	
	@Override
	public void onConfigurationDownloadFinished() {
		super.onConfigurationDownloadFinished();
	}
	
	@Override
	public void onTokenRejected() {
		super.onTokenRejected();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only logged, so after a failed connection the GPS fragments never receive a location.
		Log.e("GPS", "Connexion Failed to GPS");
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.e("GPS", "Connected");
		// Registering here rather than in onStart ensures updates are requested only on a
		// connected client.
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}
	
	@Override
	public void onDisconnected() {
		Log.e("GPS", "Disconnected");
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Fixes whose accuracy radius is not below the threshold are ignored and updates continue;
		// the first one below it is accepted.
		if (location.getAccuracy() < Constantes.ACCURACY_MAX_ACCEPTABLE) {
			Log.e("GPS", "Accuracy " + String.valueOf(location.getAccuracy()));
			setAcceptableLocationToFragmentGps(location);
			// Disconnecting stops further updates, so each visit to the screen delivers at most
			// one fix.
			mLocationClient.disconnect();
		}	
	}
	
	/**
	 * Moves focus to the placeholder view with id focus and hides the keyboard; the explicit mode
	 * set here is nonzero, so onResume keeps it.
	 */
	public void clearFocus() {
		EditText  t =   (EditText)findViewById(R.id.focus);
		t.requestFocus();
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
