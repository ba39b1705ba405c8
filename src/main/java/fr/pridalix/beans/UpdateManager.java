package fr.pridalix.beans;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import fr.pridalix.dao.Dal;
import fr.pridalix.model.Constantes;
import fr.pridalix.model.Depense;
import fr.pridalix.model.JsonParser;
import fr.pridalix.model.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

/**
 * Singleton, c'est le background qui va se charger des appels http
 * vers le serveur web afin de poster une nouvelle dépense et/ou 
 * la poster suivis d'une image
 */
public class UpdateManager {

	public UpdateInterface delegate;

	private DepenseSender sender;	
	private ArrayList<Depense> notSentDepenses;
	private HttpPost request;
	
	private static UpdateManager instance;

	/**
	 * Fonction sigleton
	 * @return  l'instance de la classe
	 */
	public static UpdateManager getInstance(){
		if( instance == null){
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * Constructor privé
	 */
	private UpdateManager(){}

	/**
	 * Fonction qui envoie en POST, une à une,
	 * toutes les dépenses non encore envoyées
	 */
	public void sendAllNotSent( final Context context,ArrayList<Depense> notSentDepenses ){

		this.notSentDepenses = notSentDepenses;
		
		// vérification de la connexion à internet
		if( !Utils.isConnected( context ) ){

			delegate.onBeforeStartUploading(2);
			
		}else{
			
			// s'il y a des dépenses à envoyer
			if( !this.notSentDepenses.isEmpty() ){
				
				for (Depense d : notSentDepenses) {		
					d.setEtat_Envoi(3);
					Dal.getInstance(context).insertOrUpdateDepense(d);
				}
				
				// authentification à partir du longToken disponible dans les préférences
				String longToken = Utils.getTextFromPreference(
						"authToken", context);
			
				// on récupère l'adresse de connexion insérée par l'utilisateur dans les préférences
				String urlUser = Utils.getTextFromPreference(
						"connectionUrl", context);
		
				sender = new DepenseSender();
				// on execute le bloc asynchrone pour le post avec la bonne url
				sender.execute( new StringBuilder(String.valueOf(urlUser)).append("/")
					.append(Constantes.LINK_WS_POSTDEP)
					.append(longToken).toString());
			
			}else{
				delegate.onBeforeStartUploading(5);
			}
		}
		
	}
	/**
	 * Fonction qui annulle le Upload des dépenses
	 */
	public void stopUpload( final Context context ){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				try {
					if( request != null){
						request.abort();
						
					}
					
				
					sender.cancel(true);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
		// passe toutes les dépenses en cours d'envoi en "error" pour pouvoir les renvoyer	
		failAllNotSentYet(context);	
	}
	/**
	 * passe toutes les dépenses en cours d'envoi en "error"
	 */
	private void failAllNotSentYet( Context context ){
		
		ArrayList<Depense> sendingYet = Dal.getInstance(context).getDepensesByState(3);
			
			for (Depense d : sendingYet) {
				d.setEtat_Envoi(4);
				Dal.getInstance(context).insertOrUpdateDepense(d);
			}
	}
	/**
	 * Requete http en Post pour envoyer une dépense
	 *  sans ou avec image associée
	 */
	private class DepenseSender extends AsyncTask<String, Void, Void>{
		
		private String url;
		private HttpPost httpPost;
		private HttpResponse response;
		private HttpEntity responseEntity;
		private String responseString;
		
		private void initRequest( final Depense depense ) throws IOException{
		
			// Contient les données à envoyer en tant qu'arguemnt
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,  null, null );
			
			httpPost = new HttpPost(url);
			request = httpPost;
			
			StringBody sb = new StringBody( depense.getDep_Values(), Charset.forName("UTF-8") );
			reqEntity.addPart("expense", sb);
			
			if( !depense.getImageName().equals("") ){
				
				// récupération de l'image à partir de son nom
				File img = new File(Constantes.PICTURE_DIRECTORY, depense.getImageName());
				
				// conversion de l'image en tableau de Byte
				byte[] data = FileUtils.readFileToByteArray(img);
				
				// create a new ByteArrayBody
				ByteArrayBody imgPart = new ByteArrayBody(data, "image/jpeg", depense.getImageName());
				reqEntity.addPart("receipt", imgPart);
			}
			
			// set en tant que HttpEntity de la requête
			httpPost.setEntity(reqEntity);
		}
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			delegate.onFinishUploading();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			
			this.url = params[0];
			
			// itere dans la liste de dépenses pour les envoyer 
			// au serveur 1 à 1 en partant de la première de la liste
			for( Depense d : notSentDepenses ){
				// stopUpload a annulé l'envoi : les dépenses restantes sont déjà passées en "error"
				if( isCancelled() ){
					break;
				}
		
				AndroidHttpClient httpClient = AndroidHttpClient.newInstance(null);
			
				try {
	
					// on initialise le httpPOST et on set ses paramètres
					initRequest(d);
		           
					// on execute la requete POST
					response = httpClient.execute(httpPost);
					responseEntity = response.getEntity();
					responseString = EntityUtils.toString(responseEntity);
				
					if( JsonParser.getServerResponseAfterUpload(responseString) ){
						delegate.onDepenseUploadSuccess(d);
					}
					else{
						
						if( JsonParser.getServerResponseAfterUploadCode(responseString) == 401 ){
				        	delegate.onDepenseUploadFail(d);
				        	delegate.onTokenRejected();
				        }
						else{
							delegate.onDepenseUploadFail(d);
						}
					}
				    
				} catch ( UnsupportedEncodingException e) {
					e.printStackTrace();
					delegate.onDepenseUploadFail(d);
				} catch (Exception w ) {
					w.printStackTrace();
					delegate.onDepenseUploadFail(d);
				   
				} finally{
					httpClient.close();
				}
			}
		return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			delegate.onStartUploading();	
		}
	}

	public interface UpdateInterface{

		void onTokenRejected();
		void onBeforeStartUploading( int code);
		void onStartUploading();
		void onFinishUploading();
		void onDepenseUploadSuccess( Depense d );
		void onDepenseUploadFail( Depense d );

	}
}
