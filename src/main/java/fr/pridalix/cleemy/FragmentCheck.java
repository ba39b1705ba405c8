package fr.pridalix.cleemy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Fragment for one check box field; its value is "true" or "false".
 */
public class FragmentCheck extends Fragment {

	private View fragmentView;
	private TextView compulsoryImageView;
	private CheckBox checkValue;
	private TextView title;
	private String name;
	private boolean compulsory;
	private String value;
	private String identifiant;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_check, group, false);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		compulsoryImageView = (TextView) fragmentView.findViewById(R.id.compulsory_check);
		checkValue = (CheckBox) fragmentView.findViewById(R.id.checkValue);
		title = (TextView) fragmentView.findViewById(R.id.textCheckValue);

		compulsoryImageView.setVisibility(compulsory ? TextView.VISIBLE : TextView.INVISIBLE);
		checkValue.setChecked(Boolean.parseBoolean(value));
		title.setText(name);
	}

	public String getValue() {
		value = String.valueOf(checkValue.isChecked());
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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
