/*
 * Gps field of the S4 form, which keeps its position as "latitude/longitude" text. The geoloc
 * button copies the fix that S4 stored through setCurrentLocation, but only after
 * setHasAcceptableLocation(true); otherwise it shows an alert. The position button parses the text
 * with getValue and opens S5 with it as the marker. The marker coordinates S5 returns replace the
 * text in onActivityResult.
 */
package fr.pridalix.cleemy;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;

import fr.pridalix.model.Constantes;
import fr.pridalix.model.Utils;

import java.util.HashMap;

/**
 * Fragment for one gps field; the EditText shows "latitude/longitude", filled from S4's fix or
 * from the marker chosen on S5, and getValue returns it as a map {latitude, longitude}.
 */
public class FragmentGps extends FormFragment {

	private EditText gpsEditText;
	private boolean hasAcceptableLocation;
	private Location currentLocation;

	public FragmentGps() {
		super(R.layout.fragment_gps, R.id.gpsLabel, R.id.compulsory_gps);
	}

	@Override
	protected void initView() {
		gpsEditText = (EditText) fragmentView.findViewById(R.id.gpsEditText);
		gpsEditText.setText(value);

		fragmentView.findViewById(R.id.geolocButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentLocation is read only when the flag is true, so S4 must store the
				// location no later than it raises the flag.
				if (hasAcceptableLocation) {
					gpsEditText.setText(currentLocation.getLatitude() + "/" + currentLocation.getLongitude());
				}
				else {
					Utils.showAlertMessage(getActivity(), getString(R.string.noPositionAcceptable), getString(R.string.noPositionAcceptableTitle));
				}
			}
		});

		fragmentView.findViewById(R.id.positionButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> position = getValue();
				Intent toS5 = new Intent(getActivity(), S5_MapActivity.class);
				// An empty map, from blank or badly formed text, opens S5 without a marker.
				// Otherwise both parts are passed to S5 as doubles.
				toS5.putExtra("shouldAddMarker", !position.isEmpty());
				if (!position.isEmpty()) {
					toS5.putExtra("latitudeMarker", Double.parseDouble(position.get("latitude")));
					toS5.putExtra("longitudeMarker", Double.parseDouble(position.get("longitude")));
				}
				startActivityForResult(toS5, Constantes.REQUEST_GET_POSITION_CODE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// S5 must answer with REQUEST_GET_POSITION_CODE as its result code too. An empty latitude
		// means no marker was chosen, and the text is left as it was.
		if (requestCode == Constantes.REQUEST_GET_POSITION_CODE && resultCode == Constantes.REQUEST_GET_POSITION_CODE
				&& !data.getStringExtra("markerLatitudeResult").equals("")) {
			gpsEditText.setText(data.getStringExtra("markerLatitudeResult") + "/" + data.getStringExtra("markerLongitudeResult"));
		}
	}

	/** Renvoi {latitude, longitude}, vide si aucune position n'est saisie */
	public HashMap<String, String> getValue() {
		HashMap<String, String> position = new HashMap<String, String>();
		String[] coordinates = gpsEditText.getText().toString().split("/");
		// Only exactly two parts count. "48.85/2.35" gives {latitude=48.85, longitude=2.35}, while
		// "48.85", "48.85/" or "a/b/c" give an empty map.
		if (coordinates.length == 2) {
			position.put("latitude", coordinates[0].trim());
			position.put("longitude", coordinates[1].trim());
		}
		return position;
	}

	public void setHasAcceptableLocation(boolean hasAcceptableLocation) {
		this.hasAcceptableLocation = hasAcceptableLocation;
	}

	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}
}
