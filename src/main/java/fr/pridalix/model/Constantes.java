package fr.pridalix.model;

import android.os.Environment;

/**
 * Constants shared across the app: storage paths, result and request codes, expense send states,
 * and preference keys.
 */
public class Constantes {
	
	/** Dossier de stockage des photos */
	public static final String PICTURE_DIRECTORY = new StringBuilder(Environment.getExternalStoragePublicDirectory( 
            Environment.DIRECTORY_DCIM ).getAbsolutePath()).append("/").append("Cleemy").toString();
	/** Largeur d'une photo envoyée au serveur */
	public static final int PICTURE_WIDTH = 600;
	/** Préfixe des fichiers photo */
	public static final String PREFIX_PICTURE = "cleemyPicture_";
	/** Durée de l'animation lors de la rotation de la carte pour centrer au point courant */
	public static final int CAMERA_ANIMATION_DURATION = 1000;
    /** Zoom de la carte*/
    public static final int ZOOM_VALUE = 14;
    /** Précision souhaitée sur le point GPS en mètres */
    public static final int ACCURACY_MAX_ACCEPTABLE = 100;
	
	/** Bouton Annuler appuyé*/
	public static final int CODE_CANCEL_BUTTON = 0;
	/** Bouton Ok appuyé*/
	public static final int CODE_OK_BUTTON = 1;
	/** Pas de réseau*/
	public static final int CODE_NO_INTERNET = 2;
	/** Problemes avec internet*/
	public static final int CODE_PROBLEM_INTERNET = 3;
	/** Mdp ou Token refusé*/
	public static final int CODE_AUTH_REFUSED = 1;
	/** Autre problème*/
	public static final int CODE_AUTRE = 4;
	/** Pas de Dépense à envoyé*/
	public static final int CODE_NO_DEPENSE_TO_SEND = 5;
	
	/** Dep modifiée*/
	public static final int REQUEST_CODE_MODIFIED_DEPENSE = 1000;
	/** Dep crée*/
	public static final int REQUEST_CODE_CREATED_DEPENSE  = 1001;
	/** Code recupérer pour résolution problème GPS*/
	public static final int REQUEST_GET_POSITION_CODE = 750;
	
	/** Code pour resolution problème Service Google Service*/
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	/** Intervalle pour le GPS */
	public static final int UPDATE_INTERVAL = 5000;
	
	
	/** Etat d'une dep envoyée au serveur */
	public static final int CODE_ETAT_SENT = 2;
	/** Etat prêt pour une dep*/
	public static final int CODE_ETAT_READY = 1;
	/** Etat d'une dep en cours d'envoi*/
	public static final int CODE_ETAT_SENDING = 3;
	/** Etat problème envoi */
	public static final int CODE_ETAT_FAILED = 4;
	/** Etat d'une dep pas encore prêt à l'envoi */
	public static final int CODE_ETAT_NOT_READY = 5;
	
	/** Type Clavier */
	public static final int KEYBOARD_FLOAT = 1;
	/**
	 * KEYBOARD_* values pick the input type used for a field.
	 */
	public static final int KEYBOARD_TEXT = 2;
	public static final int KEYBOARD_INT = 3;
	
	/** Nombre tolérées de caractères dans le code token */
	public final static int NOMBRE_CHAR_TOKEN_MAX = 45;
	/**
	 * Together with NOMBRE_CHAR_TOKEN_MAX, this gives an accepted token length of 32 to 45
	 * characters.
	 */
	public final static int NOMBRE_CHAR_TOKEN_MIN = 32;

	/** Temps entre deux MAJ */
	public final static int DAYS_BETWEEN_EACH_UPDATE = 7;
	
	/**
	 * No leading slash, unlike LINK_WS_GETCONFIG. Both end with "longToken=", so the token is
	 * appended directly after them.
	 */
	public static final String LINK_WS_POSTDEP = "mobile/v1/CreateExpense?longToken=";
	public static final String LINK_WS_GETCONFIG = "/mobile/v1/GetConfig?longToken=";

	/**
	 * Preference keys. Renaming one makes values saved under the old key unreadable.
	 */
	public static final String SHARED_PREF_LONG_TOKEN = "authToken" ;
	/**
	 * Login and password are part of the database file name in Dal, so changing either key
	 * switches to another file.
	 */
	public static final String SHARED_PREF_LOGIN = "login" ;
	public static final String SHARED_PREF_PASSWORD = "password" ;
	public static final String SHARED_PREF_URL = "connectionUrl" ;
	public static final String SHARED_PREF_DATE_LAST_UPDATE = "lastUpdateNature" ;
	/**
	 * Holds the configuration JSON that JsonParser reads.
	 */
	public static final String SHARED_PREF_CONFIG = "configuration" ;
}
