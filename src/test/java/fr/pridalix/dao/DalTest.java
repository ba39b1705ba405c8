/*
 * Tests Dal, the singleton that stores Depense rows: inserting, reading by state and by id,
 * updating, removing and clearing, and keeping accounts apart. Each test clears Dal.instance and
 * first stores a login and password in the preferences, because which data Dal reads follows the
 * stored login.
 */
package fr.pridalix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fr.pridalix.model.Depense;
import fr.pridalix.model.Utils;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dal's rules on the Depense table of the account's database. */
@RunWith(RobolectricTestRunner.class)
public class DalTest {

	private Context context;

	@Before
	public void account() {
		// Clearing the singleton gives each test a fresh Dal instead of one left by an earlier
		// test.
		Dal.instance = null;
		context = RuntimeEnvironment.getApplication();
		Utils.insertTextWithinPreference("demo", "login", context);
		Utils.insertTextWithinPreference("secret", "password", context);
	}

	private static Depense depense(int state, String prix) {
		// An identifier of -1 makes insertOrUpdateDepense insert the row and give it a positive
		// id.
		return new Depense(-1, state, prix, "Taxi", "taxi", "{\"idNature\":\"1\"}", "[]", "01/12/2026", 1, "");
	}

	@Test
	public void storeReadUpdateAndRemove() {
		Dal dal = Dal.getInstance(context);
		dal.insertOrUpdateDepense(depense(1, "10"));
		dal.insertOrUpdateDepense(depense(1, "20"));
		dal.insertOrUpdateDepense(depense(4, "30"));

		ArrayList<Depense> ready = dal.getDepensesByState(1);
		assertEquals(2, ready.size());
		Depense first = ready.get(0);
		// Inserted rows get positive, distinct identifiers.
		assertTrue(first.getIdentifiant() > 0 && first.getIdentifiant() != ready.get(1).getIdentifiant());
		assertEquals("10", dal.getDepenseById(first.getIdentifiant()).getPrix());
		// An unknown id gives null rather than an error.
		assertNull(dal.getDepenseById(999));

		first.setPrix("15");
		first.setEtat_Envoi(5);
		// With its identifier set, the same call updates the row: the count stays at three.
		dal.insertOrUpdateDepense(first);
		assertEquals(3, dal.getAllDepenses().size());
		assertEquals("15", dal.getDepenseById(first.getIdentifiant()).getPrix());
		assertEquals(5, dal.getDepenseById(first.getIdentifiant()).getEtat_Envoi());

		dal.removeDepense(first);
		assertEquals(2, dal.getAllDepenses().size());
		// Removing by state drops the state 4 row and leaves the one priced 20.
		dal.removeDepenseByState(4);
		assertEquals(1, dal.getAllDepenses().size());
		assertEquals("20", dal.getAllDepenses().get(0).getPrix());
		dal.deleteAllDepenses();
		assertTrue(dal.getAllDepenses().isEmpty());
	}

	@Test
	public void eachAccountHasItsOwnDatabase() {
		Dal dal = Dal.getInstance(context);
		dal.insertOrUpdateDepense(depense(1, "10"));
		// Changing the login makes the same Dal show an empty list; switching back finds the first
		// row again.
		Utils.insertTextWithinPreference("alice", "login", context);
		assertTrue(dal.getAllDepenses().isEmpty());
		Utils.insertTextWithinPreference("demo", "login", context);
		assertEquals(1, dal.getAllDepenses().size());
	}
}
