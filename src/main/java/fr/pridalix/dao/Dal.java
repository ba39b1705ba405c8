/*
 * Stores expense records (Depense) in a per-user SQLite file and reads them back, through one
 * shared instance obtained from getInstance. The file name comes from the login and password
 * values held in preferences, and DataBaseHelper opens or creates that file. Every public method
 * opens a writable connection from the current helper, runs one statement or query, and closes the
 * connection in finally, so no connection outlives a call. Failures are printed or logged rather
 * than thrown, so callers see them only as a false, null or partial result.
 */
package fr.pridalix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import fr.pridalix.model.Constantes;
import fr.pridalix.model.Depense;
import fr.pridalix.model.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class Dal {

	/**
	 * Table and column names of the Depense table. The query methods below also spell these names
	 * in literal SQL, so renaming a column means changing both places.
	 */
	private final String DEPENSE_TABLENAME = "Depense";
	private final String IDENTIFIANT_COLUMNNAME = "identifiant";
	private final String NOM_COLUMNNAME = "nom";
	private final String ICONE_COLUMNNAME = "icone";
	private final String DEPVALUES_COLUMNNAME = "dep_Values";
	private final String DEPCONFIGURATION_COLUMNNAME = "dep_Configuration";
	private final String STATE_COLUMNNAME = "etat_Envoi";
	private final String DATEDEP_COLUMNNAME = "dateDep";
	private final String PRIX_COLUMNNAME = "prix";
	private final String NATUREIDENTIFIANT_COLUMNNAME = "natureIdentifiant";
	private final String IMAGENAME_COLUMNNAME = "imageName";
	// Variables
	private Context context;
	/**
	 * getDepensesByState and getAllDepenses replace this helper. The other methods use whichever
	 * file was current at the last rebuild, or at construction if no rebuild has happened.
	 */
	private DataBaseHelper myDbHelper;

	public static Dal instance;

	/**
	 * Creates the instance on the first call only, so later calls ignore ctxt and keep the first
	 * context. If construction throws IOException, the trace is printed, instance stays null and
	 * null is returned, and the next call tries again.
	 */
	public static Dal getInstance(Context ctxt){
		if(instance == null){
			try {
				instance = new Dal(ctxt);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	private Dal(Context ctxt) throws IOException {
		setContext(ctxt);
		myDbHelper = new DataBaseHelper(ctxt, getCurrentDbName());
		// The helper must prepare the file here, before any method asks it for a connection.
		myDbHelper.createDataBase();
	}

	public void setContext(Context ctxt) {
		this.context = ctxt;
	}


	/**
	 * Builds the file name as login_digest.sqlite: the login, encoded so that the name stays in the
	 * databases folder, and the stored password digest. A null value shows up as the text "null".
	 */
	private String getCurrentDbName() {
		String log = Utils.getTextFromPreference(Constantes.SHARED_PREF_LOGIN, context);
		String pass = Utils.getTextFromPreference(Constantes.SHARED_PREF_PASSWORD, context);
		// For example, login "jo smith" with password value "ab12" gives "jo%20smith_ab12.sqlite".
		return new StringBuilder(Uri.encode(String.valueOf(log))).append("_").append(pass).append(".sqlite").toString();
	}

	public void deleteAllDepenses(){
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		try{
			db.delete(DEPENSE_TABLENAME, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.close();
		}
	}

	/** Insère ou met à jour la dépense */
	public boolean insertOrUpdateDepense(Depense depense) {
		boolean resultat = false;
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(NOM_COLUMNNAME, depense.getNom());
			values.put(ICONE_COLUMNNAME, depense.getIcone());
			values.put(DEPVALUES_COLUMNNAME, depense.getDep_Values());
			values.put(DEPCONFIGURATION_COLUMNNAME, depense.getDep_Configuration());
			values.put(STATE_COLUMNNAME,depense.getEtat_Envoi());
			values.put(DATEDEP_COLUMNNAME,depense.getDateDep());
			values.put(PRIX_COLUMNNAME,depense.getPrix());
			values.put(NATUREIDENTIFIANT_COLUMNNAME,depense.getNatureIdentifiant());
			values.put(IMAGENAME_COLUMNNAME, depense.getImageName());
			// The update comes first and the insert runs only if it matched no row. A Depense
			// whose identifiant is already in the table overwrites that row's other columns, and
			// any other Depense becomes a new row. The identifiant itself is never written, so a
			// new row gets whatever the table's definition gives that column.
			int numbers = db.update(DEPENSE_TABLENAME, values, IDENTIFIANT_COLUMNNAME + " = " + depense.getIdentifiant(), null);
			if (numbers == 0) {
				db.insert(DEPENSE_TABLENAME, null, values);
			}
			// True means neither the update nor the insert threw. The row id that insert returns
			// is not read.
			resultat = true;
		} catch (Exception e) {
			Log.e("Exception DAL", e.getMessage());
		} finally {
			db.close();
		}
		return resultat;
	}

	/** Supprime la dépense de la base de données */
	public boolean removeDepense(Depense depense) {
		boolean resultat = false;
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		try {
			// Returns true whenever delete runs without throwing, including when no row has this
			// identifiant.
			db.delete(DEPENSE_TABLENAME, IDENTIFIANT_COLUMNNAME+"="+depense.getIdentifiant(), null);
			resultat = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return resultat;
	}

	/** Supprime toutes les dépenses d'un certain état */
	public boolean removeDepenseByState(int state) {
		boolean resultat = false;
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		try {
			// Removes every row whose etat_Envoi equals state; for example, state 2 removes all
			// rows stored with etat_Envoi 2.
			db.delete(DEPENSE_TABLENAME, STATE_COLUMNNAME+"="+state, null);
			resultat = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return resultat;
	}



	/** Récupère toutes les dépenses portant un certain état */
	public ArrayList<Depense> getDepensesByState(int etat) {
		// Rebuilding the helper re-reads login and password from preferences. This call, and every
		// later call to any method, then uses the file of the user now stored.
		this.myDbHelper = new DataBaseHelper(context, getCurrentDbName());
		ArrayList<Depense> resultat = new ArrayList<Depense>();
		String request = "select * from Depense where etat_Envoi = " + etat;
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(request, null);
			c.moveToFirst();
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// does not run and an empty list is returned.
			while (!c.isAfterLast()) {
				// Columns are read by name and passed in a fixed order: identifiant, etat, prix,
				// nom, icone, values, configuration, date, nature, image. If a column is missing,
				// getColumnIndex returns -1 and the read throws. The catch prints the trace and
				// the rows gathered so far are returned.
				resultat.add(new Depense(c.getInt(c.getColumnIndex(IDENTIFIANT_COLUMNNAME)),
						c.getInt(c.getColumnIndex(STATE_COLUMNNAME)), 
						c.getString(c.getColumnIndex(PRIX_COLUMNNAME)),
						c.getString(c.getColumnIndex(NOM_COLUMNNAME)), 
						c.getString(c.getColumnIndex(ICONE_COLUMNNAME)),	
						c.getString(c.getColumnIndex(DEPVALUES_COLUMNNAME)),
						c.getString(c.getColumnIndex(DEPCONFIGURATION_COLUMNNAME)),
						c.getString(c.getColumnIndex(DATEDEP_COLUMNNAME)),
						c.getInt(c.getColumnIndex(NATUREIDENTIFIANT_COLUMNNAME)),
						c.getString(c.getColumnIndex(IMAGENAME_COLUMNNAME))));
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return resultat;
	}


	/** Récupère la dépense via son identifiant */
	public Depense getDepenseById(int idDepense) {
		Depense resultat = null;
		String request = "select * from Depense where identifiant = " + idDepense;
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(request, null);
			c.moveToFirst();
			// When no row has this identifiant, reading the empty cursor throws, the catch prints
			// the trace, and null is returned. When several rows match, only the first is read.
			resultat = new Depense(c.getInt(c.getColumnIndex(IDENTIFIANT_COLUMNNAME)),
					c.getInt(c.getColumnIndex(STATE_COLUMNNAME)), 
					c.getString(c.getColumnIndex(PRIX_COLUMNNAME)),
					c.getString(c.getColumnIndex(NOM_COLUMNNAME)),
					c.getString(c.getColumnIndex(ICONE_COLUMNNAME)),	
					c.getString(c.getColumnIndex(DEPVALUES_COLUMNNAME)),
					c.getString(c.getColumnIndex(DEPCONFIGURATION_COLUMNNAME)),
					c.getString(c.getColumnIndex(DATEDEP_COLUMNNAME)),
					c.getInt(c.getColumnIndex(NATUREIDENTIFIANT_COLUMNNAME)),
					c.getString(c.getColumnIndex(IMAGENAME_COLUMNNAME)));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return resultat;
	}

	/** Récupère toutes les dépenses de la base de données sous forme de liste */
	public ArrayList<Depense> getAllDepenses() {
		// Rebuilds the helper the same way as getDepensesByState, so this call also switches the
		// file that later calls use.
		this.myDbHelper = new DataBaseHelper(context, getCurrentDbName());
		ArrayList<Depense> resultat = new ArrayList<Depense>();
		String request = "select * from Depense";
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(request, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				resultat.add(new Depense(c.getInt(c.getColumnIndex(IDENTIFIANT_COLUMNNAME)),
						c.getInt(c.getColumnIndex(STATE_COLUMNNAME)), 
						c.getString(c.getColumnIndex(PRIX_COLUMNNAME)),
						c.getString(c.getColumnIndex(NOM_COLUMNNAME)), 
						c.getString(c.getColumnIndex(ICONE_COLUMNNAME)),	
						c.getString(c.getColumnIndex(DEPVALUES_COLUMNNAME)),
						c.getString(c.getColumnIndex(DEPCONFIGURATION_COLUMNNAME)),
						c.getString(c.getColumnIndex(DATEDEP_COLUMNNAME)),
						c.getInt(c.getColumnIndex(NATUREIDENTIFIANT_COLUMNNAME)),
						c.getString(c.getColumnIndex(IMAGENAME_COLUMNNAME))));
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return resultat;
	}


}
