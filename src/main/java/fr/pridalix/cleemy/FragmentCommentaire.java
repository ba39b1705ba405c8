package fr.pridalix.cleemy;

import android.widget.EditText;

/**
 * Fragment for one multi-line comment field; getValue reads the text back from the EditText.
 */
public class FragmentCommentaire extends FormFragment {

	private EditText commentaireEditText;

	public FragmentCommentaire() {
		super(R.layout.fragment_commentaire, R.id.commentLabel, R.id.compulsory_commentaire);
	}

	@Override
	protected void initView() {
		commentaireEditText = (EditText) fragmentView.findViewById(R.id.commentaireEditText);
		commentaireEditText.setText(value);
	}

	public String getValue() {
		return commentaireEditText.getText().toString();
	}
}
