/*
 * Drives S1's login against the test server: the form's fields, a successful login and what it
 * stores, a password with slashes, a refused password, blank input and a lost network, and the
 * shortcut taken when a password is already stored. Results are read from preferences with pref,
 * from alerts with alertMessage, and from the activity S1 starts.
 */
package fr.pridalix.cleemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ListView;

import fr.pridalix.model.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Logging in from the launcher against the server stand-in. */
public class ConnexionTest extends AppTestBase {

	@Test
	public void launcherShowsTheLoginForm() {
		S1_ConnexionActivity s1 = launch();
		assertNotNull(s1.findViewById(R.id.S1_UrlEditText));
		assertNotNull(s1.findViewById(R.id.S1_LoginEditText));
		assertNotNull(s1.findViewById(R.id.S1_PasswordEditText));
		assertNotNull(s1.findViewById(R.id.S1_connexionButton));
	}

	@Test
	public void loginStoresTheSessionAndOpensS2() throws Exception {
		S2_DepensesActivity s2 = login();
		// A session token is 40 characters long.
		assertEquals(40, pref("authToken").length());
		assertEquals(url, pref("connectionUrl"));
		assertEquals("demo", pref("login"));
		// The password preference is set, yet the typed password appears in no preference value
		// and in no database file name.
		assertNotNull(pref("password"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(s2).getAll().toString().contains("secret"));
		assertFalse(Arrays.toString(s2.databaseList()).contains("secret"));
	}

	@Test
	public void passwordWithSlashesOpensItsOwnDatabase() throws Exception {
		// Slashes in the password must not become part of a database path: the new account starts
		// with an empty list and no database name holds a piece of the password.
		S1_ConnexionActivity s1 = submit("marie", "mot/de/passe");
		// Login ends asynchronously, so the test waits until S1 has started the next screen.
		waitFor(() -> shadowOf(s1).peekNextStartedActivity() != null);
		S2_DepensesActivity s2 = follow(s1);
		assertEquals(0, ((ListView) s2.findViewById(R.id.S2_ListDepenses)).getCount());
		assertFalse(Arrays.toString(s2.databaseList()).contains("passe"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		S1_ConnexionActivity s1 = submit("wrong");
		waitFor(() -> s1.getString(R.string.errorAuthentification).equals(alertMessage()));
		assertNull(pref("authToken"));
		assertNull(shadowOf(s1).getNextStartedActivity());
	}

	@Test
	public void emptyFieldOrNoNetworkAsksNothing() {
		// A password made only of blanks counts as missing and is refused before the network is
		// checked.
		S1_ConnexionActivity s1 = submit("  ");
		assertEquals(s1.getString(R.string.identifiantAbsent), alertMessage());
		// With no active network the same form stops with a message, and no token is stored.
		shadowOf((ConnectivityManager) s1.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		s1 = submit("secret");
		assertEquals(s1.getString(R.string.noInternet), alertMessage());
		assertNull(pref("authToken"));
	}

	@Test
	public void storedPasswordGoesStraightToS2() {
		// With a password already stored, S1 forwards to S2 and finishes without showing the form.
		Utils.insertTextWithinPreference("secret", "password", RuntimeEnvironment.getApplication());
		S1_ConnexionActivity s1 = launch();
		assertEquals(S2_DepensesActivity.class.getName(), shadowOf(s1).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, s1.isFinishing());
	}
}
