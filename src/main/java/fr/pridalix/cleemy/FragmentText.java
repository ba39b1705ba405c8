/*
 * A form field with a label, a compulsory marker and an EditText whose keyboard is chosen by
 * keyboardType. The setters store the configuration, and initView copies it into the views once
 * the activity is created. After that, getValue reads the live text, so it needs initView to have
 * run first.
 */
package fr.pridalix.cleemy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

public class FragmentText extends Fragment {
	
	private View fragmentView;
	private TextView compulsoryTextView;
	public EditText cellTextEdit;
	private TextView title;
	private String name;
	private boolean compulsory;
	private int keyboardType;
	private String value;
	private String identifiant;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_text, group, false);
		
		return fragmentView;
	}
	
	private void initView() {
		compulsoryTextView = (TextView) fragmentView.findViewById(R.id.compulsory_text);
		cellTextEdit = (EditText) fragmentView.findViewById(R.id.textEditText);
		title = (TextView) fragmentView.findViewById(R.id.textLabel);
		
		// To display the right keyboard
		switch (keyboardType){
		case 1:
			cellTextEdit.setKeyListener(new DigitsKeyListener(false, true));
			break;
		case 2:
			cellTextEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 3:
			cellTextEdit.setKeyListener(new DigitsKeyListener());
			break;
		default:
			break;
		}
		
		if(!compulsory) {
			compulsoryTextView.setVisibility(TextView.INVISIBLE);
		}
		else {
			compulsoryTextView.setVisibility(TextView.VISIBLE);
		}
		
		// Only the field whose identifiant is "transactionAmount" takes focus and forces the soft
		// keyboard open; getIdentifiant returns an empty string for null, so this call never meets
		// null.
		if(getIdentifiant().equals("transactionAmount")){
			if(cellTextEdit.requestFocus()){
				getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}
		
		cellTextEdit.setText(value);
		title.setText(getName());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	public String getValue() {
		// This logs the stored value before it is replaced by the text in the EditText.
		Log.i(getName(), value);
		// The value is refreshed from the EditText on each call, so a setValue made after initView
		// never reaches the screen and is overwritten here.
		value = cellTextEdit.getText().toString();
		return value;
	}

	public void setValue(String value) {
		if(value != null){
			this.value = value;
		}else{
			this.value = "";
		}
		
	}

	public boolean isCompulsory() {
		return compulsory;
	}

	public void setCompulsory(boolean compulsory) {
		this.compulsory = compulsory;
	}

	public String getIdentifiant() {
		if(identifiant == null){
			identifiant = "";
		}
		return identifiant;
	}


	public void setIdentifiant(String identifiant) {
		this.identifiant = identifiant;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		// A null name is stored as an empty string, so the title shows empty text.
		if(name != null){
			this.name = name;
		}
		else{
			this.name = "";
		}
		
	}
	public int getKeyboardType() {
		return keyboardType;
	}


	public void setKeyboardType(int keyboardType) {
		this.keyboardType = keyboardType;
	}
}
