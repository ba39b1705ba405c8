package fr.pridalix.cleemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** J1: log in from the launcher against the server stand-in. */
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
		assertEquals(40, pref("authToken").length());
		assertEquals(url, pref("connectionUrl"));
		assertEquals("demo", pref("login"));
		assertEquals("secret", pref("password"));
		assertNotNull(s2);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		S1_ConnexionActivity s1 = launch();
		type(s1, R.id.S1_UrlEditText, url);
		type(s1, R.id.S1_LoginEditText, "demo");
		type(s1, R.id.S1_PasswordEditText, "wrong");
		s1.findViewById(R.id.S1_connexionButton).performClick();
		waitFor(() -> s1.getString(R.string.errorAuthentification).equals(alertMessage()));
		assertNull(pref("authToken"));
		assertNull(shadowOf(s1).getNextStartedActivity());
	}

	@Test
	public void emptyFieldAsksForIdentifiers() {
		S1_ConnexionActivity s1 = launch();
		type(s1, R.id.S1_UrlEditText, url);
		type(s1, R.id.S1_LoginEditText, "demo");
		s1.findViewById(R.id.S1_connexionButton).performClick();
		assertEquals(s1.getString(R.string.identifiantAbsent), alertMessage());
		assertNull(pref("authToken"));
	}

	@Test
	public void storedPasswordGoesStraightToS2() {
		fr.pridalix.model.Utils.insertTextWithinPreference("secret", "password", org.robolectric.RuntimeEnvironment.getApplication());
		S1_ConnexionActivity s1 = launch();
		assertEquals(S2_DepensesActivity.class.getName(), shadowOf(s1).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, s1.isFinishing());
	}
}
