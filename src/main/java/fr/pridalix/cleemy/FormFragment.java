package fr.pridalix.cleemy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the form fragments other than FragmentText and FragmentPhoto: S4 sets the field's
 * identifier, name, compulsory flag and value before the view exists, and the view shows them once
 * it is built.
 */
public abstract class FormFragment extends Fragment {

	protected View fragmentView;
	protected String value;
	private String name;
	private boolean compulsory;
	private String identifiant;
	private final int layoutId;
	private final int labelId;
	private final int compulsoryId;

	protected FormFragment(int layoutId, int labelId, int compulsoryId) {
		this.layoutId = layoutId;
		this.labelId = labelId;
		this.compulsoryId = compulsoryId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(layoutId, group, false);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentView.findViewById(compulsoryId).setVisibility(compulsory ? View.VISIBLE : View.INVISIBLE);
		((TextView) fragmentView.findViewById(labelId)).setText(name);
		initView();
	}

	/** Binds the field's own views, with value as set by S4 */
	protected abstract void initView();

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
