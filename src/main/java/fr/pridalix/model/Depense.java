/*
 * One expense, whose fields mirror the columns of the Depense table, carried between screens as a
 * Parcelable. Equality and hash code depend only on identifiant. Two instances with the same
 * identifiant are therefore equal even when their values differ. writeToParcel writes the fields
 * in a fixed order, and the private Parcel constructor reads them back in that order through the
 * public constructor.
 */
package fr.pridalix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Une dépense saisie : son état d'envoi, ses valeurs (JSON) et la configuration de sa nature.
 * Deux dépenses de même identifiant sont égales.
 */
public class Depense implements Parcelable {

	/**
	 * The only field used by equals and hashCode. It has no setter, so an instance keeps the same
	 * hash while stored in a HashSet or HashMap key.
	 */
	private int identifiant;
	private int etat_Envoi;
	private String prix;
	private String nom;
	private String icone;
	private String dep_Values;
	private String dep_Configuration;
	private String dateDep;
	private int natureIdentifiant;
	private String imageName;

	public Depense(int identifiant, int etat_Envoi, String prix, String nom, String icone, String dep_Values,
			String dep_Configuration, String dateDep, int natureIdentifiant, String imageName) {
		this.identifiant = identifiant;
		this.etat_Envoi = etat_Envoi;
		this.prix = prix;
		this.nom = nom;
		this.icone = icone;
		this.dep_Values = dep_Values;
		this.dep_Configuration = dep_Configuration;
		this.dateDep = dateDep;
		this.natureIdentifiant = natureIdentifiant;
		this.imageName = imageName;
	}

	/**
	 * Reads int, int, six strings, int, then a string: exactly the order writeToParcel uses.
	 * Adding or moving a field means changing both methods together; otherwise values land in the
	 * wrong fields.
	 */
	private Depense(Parcel in) {
		this(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(),
				in.readString(), in.readString(), in.readInt(), in.readString());
	}

	public int getIdentifiant() {
		return identifiant;
	}

	public int getEtat_Envoi() {
		return etat_Envoi;
	}

	public void setEtat_Envoi(int etat_Envoi) {
		this.etat_Envoi = etat_Envoi;
	}

	public String getPrix() {
		return prix;
	}

	public void setPrix(String prix) {
		this.prix = prix;
	}

	public String getNom() {
		return nom;
	}

	public String getIcone() {
		return icone;
	}

	public String getDep_Values() {
		return dep_Values;
	}

	public void setDep_Values(String dep_Values) {
		this.dep_Values = dep_Values;
	}

	public String getDep_Configuration() {
		return dep_Configuration;
	}

	public String getDateDep() {
		return dateDep;
	}

	public void setDateDep(String dateDep) {
		this.dateDep = dateDep;
	}

	public int getNatureIdentifiant() {
		return natureIdentifiant;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false rather than throwing.
		return o instanceof Depense && ((Depense) o).identifiant == identifiant;
	}

	@Override
	public int hashCode() {
		return identifiant;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the contract with the Parcel constructor above.
		dest.writeInt(identifiant);
		dest.writeInt(etat_Envoi);
		dest.writeString(prix);
		dest.writeString(nom);
		dest.writeString(icone);
		dest.writeString(dep_Values);
		dest.writeString(dep_Configuration);
		dest.writeString(dateDep);
		dest.writeInt(natureIdentifiant);
		dest.writeString(imageName);
	}

	public static final Parcelable.Creator<Depense> CREATOR = new Parcelable.Creator<Depense>() {
		public Depense createFromParcel(Parcel in) {
			return new Depense(in);
		}

		public Depense[] newArray(int size) {
			return new Depense[size];
		}
	};
}
