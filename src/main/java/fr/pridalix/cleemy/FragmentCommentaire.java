package fr.pridalix.cleemy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Fragment for one multi-line comment field; getValue reads the text back from the EditText.
 */
public class FragmentCommentaire extends Fragment {

	private View fragmentView;
	private TextView compulsoryImageView;
	private EditText commentaireEditText;
	private TextView title;
	private String name;
	private boolean compulsory;
	private String value;
	private String identifiant;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_commentaire, group, false);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		compulsoryImageView = (TextView) fragmentView.findViewById(R.id.compulsory_commentaire);
		commentaireEditText = (EditText) fragmentView.findViewById(R.id.commentaireEditText);
		title = (TextView) fragmentView.findViewById(R.id.commentLabel);

		compulsoryImageView.setVisibility(compulsory ? TextView.VISIBLE : TextView.INVISIBLE);
		commentaireEditText.setText(value);
		title.setText(name);
	}

	public String getValue() {
		value = commentaireEditText.getText().toString();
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
