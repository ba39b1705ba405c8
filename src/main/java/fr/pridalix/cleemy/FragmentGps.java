package fr.pridalix.cleemy;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fr.pridalix.model.Constantes;
import fr.pridalix.model.Utils;

import java.util.HashMap;

/**
 * Fragment for one gps field; the EditText shows "latitude/longitude", filled from S4's fix or
 * from the marker chosen on S5, and getValue returns it as a map {latitude, longitude}.
 */
public class FragmentGps extends Fragment {

	private View fragmentView;
	private TextView compulsoryImageView;
	private EditText gpsEditText;
	private TextView title;
	private String name;
	private boolean compulsory;
	private String value;
	private String identifiant;
	private boolean hasAcceptableLocation;
	private Location currentLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_gps, group, false);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		compulsoryImageView = (TextView) fragmentView.findViewById(R.id.compulsory_gps);
		gpsEditText = (EditText) fragmentView.findViewById(R.id.gpsEditText);
		title = (TextView) fragmentView.findViewById(R.id.gpsLabel);

		compulsoryImageView.setVisibility(compulsory ? TextView.VISIBLE : TextView.INVISIBLE);
		gpsEditText.setText(value);
		title.setText(name);

		fragmentView.findViewById(R.id.geolocButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		if (requestCode == Constantes.REQUEST_GET_POSITION_CODE && resultCode == Constantes.REQUEST_GET_POSITION_CODE
				&& !data.getStringExtra("markerLatitudeResult").equals("")) {
			gpsEditText.setText(data.getStringExtra("markerLatitudeResult") + "/" + data.getStringExtra("markerLongitudeResult"));
		}
	}

	/** Renvoi {latitude, longitude}, vide si aucune position n'est saisie */
	public HashMap<String, String> getValue() {
		HashMap<String, String> position = new HashMap<String, String>();
		String[] coordinates = gpsEditText.getText().toString().split("/");
		if (coordinates.length == 2) {
			position.put("latitude", coordinates[0].trim());
			position.put("longitude", coordinates[1].trim());
		}
		return position;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setHasAcceptableLocation(boolean hasAcceptableLocation) {
		this.hasAcceptableLocation = hasAcceptableLocation;
	}

	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}

	public boolean isCompulsory() {
		return compulsory;
	}

	public void setCompulsory(boolean compulsory) {
		this.compulsory = compulsory;
	}

	public String getIdentifiant() {
		return identifiant;
	}

	public void setIdentifiant(String identifiant) {
		this.identifiant = identifiant;
	}

	public void setName(String name) {
		this.name = name;
	}
}
