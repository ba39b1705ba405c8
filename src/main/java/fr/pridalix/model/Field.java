/*
 * One form field of a nature, carried inside Nature when it is parcelled. writeToParcel and the
 * private Parcel constructor use the same order: id, name, type, compulsory, value, source. value
 * is the only field with a setter.
 */
package fr.pridalix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Un champ du formulaire d'une nature : son identifiant, son libellé, son type, s'il est
 * obligatoire, sa valeur et, pour une liste, la liste de la configuration qu'il nomme.
 */
public class Field implements Parcelable {

	private String id;
	private String name;
	private String type;
	private boolean compulsory;
	private String value;
	private String source;

	public Field(String id, String name, String type, boolean compulsory, String value, String source) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.compulsory = compulsory;
		this.value = value;
		this.source = source;
	}

	private Field(Parcel in) {
		// compulsory travels as an int; 1 reads back as true, and any other int as false.
		this(in.readString(), in.readString(), in.readString(), in.readInt() == 1, in.readString(), in.readString());
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isCompulsory() {
		return compulsory;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSource() {
		return source;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(type);
		// Written as 1 or 0 because the boolean is stored in the parcel as an int, matching the
		// read in the Parcel constructor.
		dest.writeInt(compulsory ? 1 : 0);
		dest.writeString(value);
		dest.writeString(source);
	}

	public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>() {
		public Field createFromParcel(Parcel in) {
			return new Field(in);
		}

		public Field[] newArray(int size) {
			return new Field[size];
		}
	};
}
