/*
 * One expense nature from the configuration, holding its form fields and their configuration as
 * JSON text. It is parcelled with the fields nested as a typed list of Field. The private Parcel
 * constructor reads the values in the order writeToParcel writes them.
 */
package fr.pridalix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Une nature de dépense de la configuration, avec ses champs et leur configuration en JSON.
 */
public class Nature implements Parcelable {

	private Integer identifiant;
	private String name;
	private String icon;
	private ArrayList<Field> fields;
	private String configuration;

	public Nature(Integer identifiant, String name, String icon, ArrayList<Field> fields, String configuration) {
		this.identifiant = identifiant;
		this.name = name;
		this.icon = icon;
		this.fields = fields;
		this.configuration = configuration;
	}

	private Nature(Parcel in) {
		// createTypedArrayList rebuilds each entry through Field.CREATOR, so each field is read by
		// Field's own Parcel constructor.
		this(in.readInt(), in.readString(), in.readString(), in.createTypedArrayList(Field.CREATOR), in.readString());
	}

	public Integer getIdentifiant() {
		return identifiant;
	}

	public String getNom() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public ArrayList<Field> getFields() {
		return fields;
	}

	public String getConfiguration() {
		return configuration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeInt unboxes the Integer, so identifiant must be non-null for the nature to be
		// parcelled.
		dest.writeInt(identifiant);
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeTypedList(fields);
		dest.writeString(configuration);
	}

	public static final Parcelable.Creator<Nature> CREATOR = new Parcelable.Creator<Nature>() {
		public Nature createFromParcel(Parcel in) {
			return new Nature(in);
		}

		public Nature[] newArray(int size) {
			return new Nature[size];
		}
	};
}
