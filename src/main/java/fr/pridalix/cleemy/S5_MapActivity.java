/*
 * Lets the user choose a position on a map and returns it to the calling screen. An initial
 * latitude, longitude and marker flag are read from the intent to place a marker and centre the
 * view. An address search, available only while connected, moves the marker through MapManager.
 * Confirming returns the marker's coordinates as dot-separated decimal strings. initView must run
 * before initMapAndPosition, because MapManager is built around the map obtained there.
 */
package fr.pridalix.cleemy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import fr.pridalix.beans.MapManager;
import fr.pridalix.model.Constantes;
import fr.pridalix.model.Utils;

import java.text.NumberFormat;

public class S5_MapActivity extends AbstractActivity {

private ImageButton confirmPosition;
private GoogleMap mMap;
private EditText searchByAdresse;
private MapManager mapManager;
/**
 * Default to 0.0 when the intent has no coordinates; the pair 0, 0 is read as "no position".
 */
private double latitude;
private double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_s5__map);

		initView();
		initMapAndPosition();
	}
	
	private void initMapAndPosition() {
		this.latitude = getIntent().getDoubleExtra("latitudeMarker",0.0);
		this.longitude = getIntent().getDoubleExtra("longitudeMarker",0.0);	
		// The marker is optional, so a caller can centre the map on a point without marking it.
		boolean shouldAddMarker = getIntent().getBooleanExtra("shouldAddMarker",false);
		mapManager = new MapManager(mMap, this);
		
		// ajoute un Marqueur si demandé, puis centre sur la position ou sur la France.
		if (shouldAddMarker) {
			mapManager.addMarkerToPosition(new LatLng(this.latitude, this.longitude));
		}
		
		// With no position given, the view zooms on France; a real point at exactly 0, 0 is
		// handled the same way.
		if (latitude == 0 && longitude == 0) {
			mapManager.zoomOnFrance();
		}
		else {
			mapManager.zoomOnPosition(new LatLng(this.latitude, this.longitude));
		}
		
	}
	
	private void initView() {
		searchByAdresse = (EditText) findViewById(R.id.S5_searchBarAdresse);
		confirmPosition = (ImageButton) findViewById(R.id.S5_confirmPosition);

		Fragment fragment = (getSupportFragmentManager().findFragmentById(R.id.depenseMap));
		SupportMapFragment supportmapfragment = (SupportMapFragment) fragment;
		this.mMap = supportmapfragment.getMap();

		searchByAdresse.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed; any other editor action returns false and is
				// handled normally.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (Utils.isConnected(S5_MapActivity.this)) {
						mapManager.addMarkerToAdresse(searchByAdresse.getText().toString());
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchByAdresse.getWindowToken(), 0);
					} else {
						Utils.showAlertMessage(S5_MapActivity.this,	S5_MapActivity.this.getString(R.string.noInternet),	S5_MapActivity.this.getString(R.string.information));
					}
					handled = true;
				}
				return handled;
			}
		});

		confirmPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On retourne la position de notre Marqueur
				Intent resultIntent = new Intent();
				// The default locale's format may use a comma as the decimal separator, which the
				// replace below turns into a dot; for example 48.8566 in a French locale formats
				// as "48,8566" and is returned as "48.8566". At most 7 fraction digits are kept,
				// so 2.2944812345 becomes "2.2944812".
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(7);
				
				String latitude = "";
				String longitude = "";
				try {
					latitude = nf.format(mapManager.getCurrentMarker().getPosition().latitude);
					longitude= nf.format(mapManager.getCurrentMarker().getPosition().longitude);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				resultIntent.putExtra("markerLatitudeResult", latitude.replace(",", "."));
				resultIntent.putExtra("markerLongitudeResult", longitude.replace(",", "."));
				// The result code is the request constant rather than RESULT_OK, so the caller
				// must compare against that constant.
				setResult(Constantes.REQUEST_GET_POSITION_CODE, resultIntent);
				S5_MapActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.s5__map, menu);
		return true;
	}
	
	
	/**
	 * These callbacks only delegate to AbstractActivity.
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

}
