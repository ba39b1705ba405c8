package fr.pridalix.cleemy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import fr.pridalix.model.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for one list field; the spinner shows the labels and getValue returns the selected
 * key. Without a value, the configuration's default is selected when the list holds it.
 */
public class FragmentEnum extends Fragment {

	private View fragmentView;
	private TextView compulsoryImageView;
	private Spinner enumSpinner;
	private TextView title;
	private String name;
	private boolean compulsory;
	private String value;
	private String identifiant;
	private ArrayList<String> keys = new ArrayList<String>();
	private ArrayList<String> labels = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_enum, group, false);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		compulsoryImageView = (TextView) fragmentView.findViewById(R.id.compulsory_enum);
		enumSpinner = (Spinner) fragmentView.findViewById(R.id.enumSpinner);
		title = (TextView) fragmentView.findViewById(R.id.enumLabel);

		compulsoryImageView.setVisibility(compulsory ? TextView.VISIBLE : TextView.INVISIBLE);
		title.setText(name);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		enumSpinner.setAdapter(adapter);

		String selected = (value == null || value.equals("")) ? JsonParser.defaultValue(getActivity()) : value;
		if (keys.contains(selected)) {
			enumSpinner.setSelection(keys.indexOf(selected));
		}
	}

	public String getValue() {
		int position = enumSpinner.getSelectedItemPosition();
		value = position < 0 ? "" : keys.get(position);
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValues(HashMap<String, String> values) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			keys.add(entry.getKey());
			labels.add(entry.getValue());
		}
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
