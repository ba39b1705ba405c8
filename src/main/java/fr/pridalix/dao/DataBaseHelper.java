package fr.pridalix.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Ouvre la base du compte (son nom vient de Dal) et crée la table Depense à sa création.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	public DataBaseHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	/** Crée la base si elle n'existe pas encore */
	public void createDataBase() throws IOException {
		getWritableDatabase().close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Depense (identifiant INTEGER PRIMARY KEY AUTOINCREMENT, nom TEXT, icone TEXT, "
				+ "dep_Values TEXT, dep_Configuration TEXT, etat_Envoi INTEGER, dateDep TEXT, prix TEXT, "
				+ "natureIdentifiant INTEGER, imageName TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
