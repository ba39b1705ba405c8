/*
 * Date field of the S4 form. The EditText starts from the value set before the view exists. The
 * button opens a picker preset to today, and the chosen date replaces the text. getValue returns
 * whatever the EditText holds, whether typed or picked.
 */
package fr.pridalix.cleemy;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * Fragment for one date field; the button opens a date picker that writes the date, as
 * dd/MM/yyyy, in the EditText.
 */
public class FragmentDate extends FormFragment {

	private EditText dateEditText;

	public FragmentDate() {
		super(R.layout.fragment_date, R.id.dateLabel, R.id.compulsory_date);
	}

	@Override
	protected void initView() {
		dateEditText = (EditText) fragmentView.findViewById(R.id.dateEditText);
		dateEditText.setText(value);

		fragmentView.findViewById(R.id.dateButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar today = Calendar.getInstance();
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker months count from 0, hence month + 1. A month index of 0 is
						// written as 01, and day 7 as 07.
						dateEditText.setText(String.format(Locale.FRANCE, "%02d/%02d/%04d", day, month + 1, year));
					}
				}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	public String getValue() {
		return dateEditText.getText().toString();
	}
}
