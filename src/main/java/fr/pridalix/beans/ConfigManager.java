package fr.pridalix.beans;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import fr.pridalix.model.Constantes;
import fr.pridalix.model.JsonParser;
import fr.pridalix.model.Utils;

import java.net.ConnectException;
import java.net.SocketException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Singleton, c'est le background qui va se charger des appels http
 * vers le serveur web afin de récupérer la configuration
 */
public class ConfigManager {

	// Callback entre le background et le délégué
	public ConfigurationInterface delegate;
	
	private ConfigurationDownloader configurationDownloader;
	private HttpGet request;
	private Context context;

	// permet de ne faire qu'une seul instance de cette classe;
	private static ConfigManager instance = null;
	
	
	public static ConfigManager getInstance( Context context ){
		
		if( instance == null ){
			instance = new ConfigManager ( context );
		}
		return instance;
	}
	private ConfigManager( Context context ){
		this.context = context;
	}
	/**
	 * Cette fonction permet de télécharger la configuration
	 * envoyée par le serveur web à l'url donnée
	 */
	public void updateConfiguration( String url ){
		
		configurationDownloader = new ConfigurationDownloader();
		configurationDownloader.execute(url);
	}
	
	/**
	 * fonction permettant d'arreter le téléchargement
	 * de la configuration, depuis un Thread séparé
	 */
	public void stopDownloadingConfiguration(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
	
				if( request != null){
					request.abort();
				}
				configurationDownloader.cancel(true);
			}
		}).start();
		
	}
	/**
	 * Requete http pour télécharger la totalité de
	 * la configuration du téléphone, en asynchrone vu
	 * que le téléchargement peut être longs
	 */
	private class ConfigurationDownloader extends AsyncTask<String, Void, Void>{
		
		
		@Override
		protected Void doInBackground(String... params) {
				
			//HttpClient à utiliser pour faire le call RestFul CRUD 
			AndroidHttpClient httpClient;
				
			httpClient = AndroidHttpClient.newInstance(null);
			   
	           
			try {
				request = new HttpGet(params[0]);
			    HttpResponse response = httpClient.execute(request);
				HttpEntity httpEntity = response.getEntity();
				
		        String returnedString = EntityUtils.toString(httpEntity);
		        
		        Log.e("Configuration Downloaded",returnedString);
		        
		        // si le token utilisé pour télécharger n'est pas valide, 
		        // on arrête le téléchargement et on prévient le délégué
		        if( JsonParser.getServerResponseAfterUploadCode(returnedString) == 401 ){
		        	stopDownloadingConfiguration();
		        	delegate.onTokenRejected();
		        }
		        else{
		        	Utils.insertTextWithinPreference(returnedString,Constantes.SHARED_PREF_CONFIG,context);
		        	delegate.onConfigurationDownloadSuccess(returnedString);
		        }
		       
				} catch (ConnectException e) {
					e.printStackTrace();
					delegate.onConfigurationDownloadFail(2);
					return null;
				}catch (SocketException s) {
		        	s.printStackTrace();
		        	delegate.onConfigurationDownloadFail(3);
		        	return null;
				} catch (Exception w) {
					w.printStackTrace();
					delegate.onConfigurationDownloadFail(4);
					return null;
		    	
				}finally{
		        httpClient.close();
		        }
	        return null;
		
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			delegate.onConfigurationDownloadFinished();

		}

		// Après un 401, stopDownloadingConfiguration annule la tâche : elle finit ici, sans onPostExecute
		@Override
		protected void onCancelled() {
			super.onCancelled();
			delegate.onConfigurationDownloadFinished();
		}
		
			
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			delegate.onConfigurationStartDownloading();
			Log.i("configManager delegate ", delegate.toString());
		}
	}
	
	public interface ConfigurationInterface {

		void onTokenRejected();
		void onConfigurationDownloadSuccess(String configuration);
		void onConfigurationDownloadFinished();
		void onConfigurationDownloadFail(int erreur);
		void onConfigurationStartDownloading();
	}
}
