package fr.pridalix.beans;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.pridalix.cleemy.R;
import fr.pridalix.model.Constantes;
import fr.pridalix.model.Utils;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilitaire qui sert à la mise en place d'une carte
 * Avec zoom dynamique sur une adresse
 */
public class MapManager {

	private Context context;
	private GoogleMap mMap;
	private Marker currentMarker;
	private LatLngBounds.Builder builder;

	public MapManager( GoogleMap map, Context context ) {

		this.mMap = map;
		this.context = context;
		initListenners();
		mapConfiguration();
	}
	/**
	 * Zoom la carte sur la position courante
	 * définie par le centre d'un LatLngBounds
	 */
	public void zoomOnPosition( LatLng latlng ){
	
		builder = new LatLngBounds.Builder();
		builder.include(new LatLng(latlng.latitude, latlng.longitude));
	
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), 15));
		mMap.animateCamera(CameraUpdateFactory.zoomTo(Constantes.ZOOM_VALUE), Constantes.CAMERA_ANIMATION_DURATION, null);
	}
	/**
	 * Zoom la carte sur la France.
	 */
	public void zoomOnFrance(){
		
		builder = new LatLngBounds.Builder();
		
		LatLng pointA = new LatLng(51.013755, 2.37133);
		LatLng pointB = new LatLng(48.443778, -4.661636);
		LatLng pointC = new LatLng(42.85986, 0.897446);
		LatLng pointD = new LatLng(48.965794 , 7.972641);
		
		builder.include(pointA);
		builder.include(pointB);
		builder.include(pointC);
		builder.include(pointD);
		
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), context.getResources().getDisplayMetrics().widthPixels,
			    context.getResources().getDisplayMetrics().heightPixels, 15));
	}
	/**
	 * Configuration largement standard
	 * de la GoogleMap
	 */
	private void mapConfiguration() {
		mMap.setMapType( GoogleMap.MAP_TYPE_NORMAL );
	    mMap.setMyLocationEnabled(true);
	}
	/**
	 * Listenner quand l'utilisateur appui longuement sur une carte.
	 * Listener quand l'utilisateur déplace un marquer
	 */
	private void initListenners(){

		// déplacement du marqueur sur la map, nouvelle localisation
		mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDragStart(Marker marker) {

			}

			@Override
			public void onMarkerDragEnd(Marker marker){ 
				currentMarker = marker;
			}

			@Override
			public void onMarkerDrag(Marker marker) {
			}
		});

		// appui long sur la carte : nouveau marqueur
		mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng point) {
				addMarkerToPosition(point);	
			}
		});
	}
	/**
	 * Mise en place d'un marqueur à partir d'une adresse
	 * @param adresse adresse à mettre sur la GoogleMap
	 */
	public void addMarkerToAdresse(String adresse) {
		//le context, la map et l'adresse sont fixés;
		LatLongRetriever latLongRetriever = new LatLongRetriever();
		latLongRetriever.execute(adresse);
	}
	/**
	 * AsyncTask de la récuperation des informations liées à l'adresse
	 * sous forme de JObject pour retourner la latLng correspondante
	 * à l'adresse
	 */
	private class LatLongRetriever extends AsyncTask<String, Void, Boolean>{

		private LatLng latLng; // le latLong de l'adresse demandée s'il existe 
		
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			JSONObject jsonResponse = getLocationInfo(params[0]);
			
			return getLatLong(jsonResponse);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			super.onPostExecute(result);
			
			if( result == true){
				
				addMarkerToPositionWithZoom(latLng);
			}else{
				Utils.showAlertMessage(context, context.getString(R.string.cannotRetrieveAdresse),context.getString(R.string.information));
			}
		}
		/**
		 * fonction pour parser la latLng, 
		 * latLng et adresse concordant
		 * grâce à l'api Google Geocoding
		 * @param jsonObject l'objet retourné après avoir fait une requete http sur l'api Google Geocoding
		 * @return boolean true si les coordonnées sont géocentrées sur l'adresse.
		 * Le cas où une adresse est incompréhensible pour Google, un objet vide est retournée,
		 * et la fonction retourne donc faux.
		 */
		public boolean getLatLong(JSONObject jsonObject){
			
			boolean res = false;
	
			try {
	
				double lng = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
				        .getJSONObject("geometry").getJSONObject("location")
				        .getDouble("lng");
	
			double lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
			        .getJSONObject("geometry").getJSONObject("location")
			        .getDouble("lat");
			
			latLng = new LatLng(lat, lng);
			
			res = true;
	
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return res;
		}
		/**
		 * Fonction qui fait l'appel http vers l'API google 
		 * et retourne un objet JSON contenant toutes les informations
		 * nécéssaire à la compréhension de Google sur notre adresse
		 * @param address l'adresse à spatialiser
		 * @return adresse spatialisée ou objet vide
		 * si l'adresse n'a pas été comprise.
		 */
		private JSONObject getLocationInfo( String address ) {
			
			
		    HttpResponse response;
		    String responsestring = "";
		    AndroidHttpClient client = AndroidHttpClient.newInstance(null);
	
		    try {
		    	String urlAjusted = URLEncoder.encode(address, "UTF-8");
		        String url = System.getProperty("geocoder.url", "https://maps.google.com") + "/maps/api/geocode/json?address="
		        +urlAjusted+ "&sensor=false";
		        
		        Log.i("url geocoding", url);
		    	
		        HttpPost httpPost = new HttpPost( url );
		
		        response = client.execute(httpPost);
		        HttpEntity httpEntity = response.getEntity();
		        responsestring = EntityUtils.toString(httpEntity);
		        
		        Log.i("responseString", responsestring);
	
		    } catch (ClientProtocolException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }finally{
		    	client.close();
		    }
		    //Creation de l'objet json à partir de la réponse envoyée par Google Map API
		    JSONObject jsonObject = new JSONObject();
		    
		    try {
		        jsonObject = new JSONObject(responsestring);
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
	
		    return jsonObject;
		}
	}
	/**
	 * Mise en place d'un marqueur avec zoom 
	 * sous Google Map à partir d'une position
	 * @param latlng position LatLng de la nouvelle marqueur à placer sur la carte
	 */
	private void addMarkerToPositionWithZoom( LatLng latlng ) {
		
		addMarkerToPosition(latlng);
		zoomOnPosition(latlng);
	}
	/**
	 * Mise en place d'un marqueur
	 * sous Google Map à partir d'une position
	 * @param latlng position LatLng de la nouvelle marqueur à placer sur la carte
	 */
	public void addMarkerToPosition(LatLng latlng) {

		if (currentMarker != null){
			mMap.clear();
		}

		MarkerOptions marker = new MarkerOptions();
		marker.position(latlng);

		currentMarker = mMap.addMarker(marker);
		currentMarker.setTitle(context.getString(R.string.snippetTitle));
		currentMarker.setDraggable(true);
	}

	public Marker getCurrentMarker() {
		return currentMarker;
	}
	public void setCurrentMarker(Marker currentMarker) {
		this.currentMarker = currentMarker;
	}
}
