package fr.pridalix.cleemy;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Fragment for one date field; the button opens a date picker that writes the date, as
 * dd/MM/yyyy, in the EditText.
 */
public class FragmentDate extends Fragment {

	private View fragmentView;
	private TextView compulsoryImageView;
	private EditText dateEditText;
	private View dateButton;
	private TextView title;
	private String name;
	private boolean compulsory;
	private String value;
	private String identifiant;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_date, group, false);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		compulsoryImageView = (TextView) fragmentView.findViewById(R.id.compulsory_date);
		dateEditText = (EditText) fragmentView.findViewById(R.id.dateEditText);
		dateButton = fragmentView.findViewById(R.id.dateButton);
		title = (TextView) fragmentView.findViewById(R.id.dateLabel);

		compulsoryImageView.setVisibility(compulsory ? TextView.VISIBLE : TextView.INVISIBLE);
		dateEditText.setText(value);
		title.setText(name);

		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar today = Calendar.getInstance();
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						dateEditText.setText(String.format(Locale.FRANCE, "%02d/%02d/%04d", day, month + 1, year));
					}
				}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	public String getValue() {
		value = dateEditText.getText().toString();
		return value;
	}

	public void setValue(String value) {
		this.value = value != null ? value : "";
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
