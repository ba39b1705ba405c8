package fr.pridalix.cleemy;

import android.widget.CheckBox;

/**
 * Fragment for one check box field; its value is "true" or "false".
 */
public class FragmentCheck extends FormFragment {

	private CheckBox checkValue;

	public FragmentCheck() {
		super(R.layout.fragment_check, R.id.textCheckValue, R.id.compulsory_check);
	}

	@Override
	protected void initView() {
		checkValue = (CheckBox) fragmentView.findViewById(R.id.checkValue);
		checkValue.setChecked(Boolean.parseBoolean(value));
	}

	public String getValue() {
		return String.valueOf(checkValue.isChecked());
	}
}
