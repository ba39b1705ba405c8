package fr.pridalix.cleemy;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import fr.pridalix.model.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for one list field; the spinner shows the labels and getValue returns the selected
 * key. Without a value, the configuration's default is selected when the list holds it.
 */
public class FragmentEnum extends FormFragment {

	private Spinner enumSpinner;
	private ArrayList<String> keys = new ArrayList<String>();
	private ArrayList<String> labels = new ArrayList<String>();

	public FragmentEnum() {
		super(R.layout.fragment_enum, R.id.enumLabel, R.id.compulsory_enum);
	}

	@Override
	protected void initView() {
		enumSpinner = (Spinner) fragmentView.findViewById(R.id.enumSpinner);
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
		return position < 0 ? "" : keys.get(position);
	}

	public void setValues(HashMap<String, String> values) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			keys.add(entry.getKey());
			labels.add(entry.getValue());
		}
	}
}
