/*
 * Posts a login and password as a UTF-8 form to an address derived from the user's URL, on an
 * AsyncTask, and reports each outcome to the public delegate. The single instance keeps the
 * Context from the first getInstance call and reuses it for every preference write. The delegate
 * must be set before authenticate, whose onPreExecute calls it at once. The request and task
 * fields are shared with stopAuthentification, which expects authenticate to have created the task
 * it cancels.
 */
package fr.pridalix.beans;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import fr.pridalix.model.Constantes;
import fr.pridalix.model.Utils;

import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Singleton, c'est le background qui va se charger des appels http
 * pour authentifier l'utilisateur par rapport au serveur
 */
public class AuthentificationManager {

	// Callback entre le background et le délégué
	public AuthentificationInterface delegate;
	
	private AuthentificationDownloader authentificationDownloader;
	private HttpPost request;
	private Context context;
	
	private static AuthentificationManager instance = null;
	
	public static AuthentificationManager getInstance( Context context ){
		
		if( instance == null ){
			instance = new AuthentificationManager( context );
		}
		return instance;
	}
	private AuthentificationManager( Context context ){
		this.context = context;
	}
	/**
	 * Découpage de l'url en insérant auth tokenrequest pour 
	 * créer l'adresse où poster la requête HTTP
	 */
	private String createAuthUrlFromUrl( String urlUser ){
		
		String[] urlParts = urlUser.split("/");
		String authUrl = urlParts[0];
		
		for( int i = 1 ; i < urlParts.length-1 ; i++ ){
			Log.e("splitedUrl",urlParts[i]);
			authUrl= new StringBuilder(String.valueOf(authUrl)).append("/").append(urlParts[i]).toString();
		}
		authUrl= new StringBuilder(String.valueOf(authUrl)).append("/").append("auth/tokenrequest").toString();
		return authUrl;
	
	}
	public void authenticate( String url, String login, String password ){
		// doInBackground reads these by index: address, login, password.
		String[] params = { createAuthUrlFromUrl(url), login, password };
		
		authentificationDownloader = new AuthentificationDownloader();
		authentificationDownloader.execute(params);
	}
	public void stopAuthentification(){
		if( request!= null){
			request.abort();
		}
		// Cancelling stops onPostExecute, so onFinishAuthentification is not sent.
		authentificationDownloader.cancel(true);
		
	}
	private class AuthentificationDownloader extends AsyncTask<String, Void, Void>{
	
		
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after every non-cancelled run, including the failure paths,
			// which return null normally.
			super.onPostExecute(result);
			delegate.onFinishAuthentification();
		
		}
			
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			delegate.onAskForAuthentification();
		}
		/**
		* Envoi la requete http entre le device android et le serveur 
		* Stock dans le telephone l'empreinte du mot de passe et le token
		*/
		@Override
		protected Void doInBackground(String... params) {
			
			String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
			AndroidHttpClient httpClient = AndroidHttpClient.newInstance(userAgent);
			String returnedValue;
			
	        try {
	        	
	            request = new HttpPost(params[0]);
				final List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
		        nvps.add(new BasicNameValuePair("login", params[1]));
		        nvps.add(new BasicNameValuePair("password", params[2])); 
				request.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		           
				HttpResponse response = httpClient.execute(request);
				HttpEntity httpEntity = response.getEntity();
				// Strips quotes so a JSON string token is measured by its characters alone.
				returnedValue = EntityUtils.toString(httpEntity).replaceAll("\"", "");
	           	        
	           
				Log.d( "returnedValue Length", String.valueOf(returnedValue.length()) );
	           //Si le mot de passe/login sont valides, le serveur envoi un longToken
	           if( returnedValue.length() >= Constantes.NOMBRE_CHAR_TOKEN_MIN && returnedValue.length() < Constantes.NOMBRE_CHAR_TOKEN_MAX ){
	        	   
	        	   // Reached only when the token length is at least NOMBRE_CHAR_TOKEN_MIN and
	        	   // below NOMBRE_CHAR_TOKEN_MAX. The login and password hash and the raw token
	        	   // are both stored before success is reported, on the background thread.
	        	   Utils.insertTextWithinPreference(Utils.hashPassword(params[1], params[2]), "password",context );
	        	   Utils.insertTextWithinPreference(returnedValue, "authToken",context );
	        	   delegate.onSuccesAuthentification();
	        	          	   
	           }
	           else{// le token est rejeté par le serveur, donc authentification raté, login ou mot de passe incorrect
	        	   // Code 1 means a reply that is not a valid token, such as wrong credentials.
	        	   delegate.onFailAuthentification(1);
	           }
	            
	        }catch (ConnectException e) {
	        	e.printStackTrace();
	        	// ConnectException extends SocketException, so it must be caught first to keep
	        	// code 2 apart from code 3.
	        	delegate.onFailAuthentification(2);
	        	return null;
	        }catch (SocketException s) {
	        	s.printStackTrace();
	        	delegate.onFailAuthentification(3);
	        	return null;
	        }catch (Exception w) {
	        	w.printStackTrace();
	        	// Code 4 covers any other error, such as a malformed address.
	        	delegate.onFailAuthentification(4);
	        	return null;
	        }finally{
	        	// Closes the client on every path, including after success and after each error
	        	// code.
	        	httpClient.close();
	        } 
			return null;
		}
	}
	public interface AuthentificationInterface {

		void onSuccesAuthentification();
		void onFailAuthentification(int code);
		void onFinishAuthentification();
		void onAskForAuthentification();

	}
	
}
