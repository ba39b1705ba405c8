/*
 * Checks the weekly configuration download, what happens when it fails or the token is refused,
 * the three actions of the settings screen, and the credits page; every test starts with login().
 * The tests steer the download by writing the "configuration" and "lastUpdateNature" preferences
 * with setPref before building a fresh S2, then read them back with pref. The stamp is judged
 * against System.currentTimeMillis, so it is kept in milliseconds.
 */
package fr.pridalix.cleemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;

import fr.pridalix.dao.Dal;
import fr.pridalix.model.Depense;
import fr.pridalix.model.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The configuration download, the settings screen and the credits page. */
public class ConfigurationTest extends AppTestBase {

	/**
	 * Writes through the app's own preference helper, so the screens read the value as if they had
	 * stored it; the tests pass null to unset a key before a screen is built.
	 */
	private static void setPref(String key, String value) {
		Utils.insertTextWithinPreference(value, key, RuntimeEnvironment.getApplication());
	}

	@Test
	public void configurationIsDownloadedOnceAWeek() throws Exception {
		login();
		assertTrue(pref("configuration").contains("\"natures\""));
		// The stamp left by the download during login() must be less than 60,000 ms, one minute,
		// old.
		long stored = Long.parseLong(pref("lastUpdateNature"));
		assertTrue(System.currentTimeMillis() - stored < 60_000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.natureUpdateSuccess), ShadowToast.getTextOfLatestToast());
		// The latest dialog must no longer be showing once the download has ended and its toast is
		// up.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// within seven days: nothing is asked
		setPref("configuration", null);
		Robolectric.buildActivity(S2_DepensesActivity.class).setup();
		// The sleep and idle give any background download time to finish and post its result, so
		// the null check below would catch a download that should not have happened.
		Thread.sleep(200);
		idle();
		assertNull(pref("configuration"));

		// eight days later: downloaded again
		setPref("lastUpdateNature", String.valueOf(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
		Robolectric.buildActivity(S2_DepensesActivity.class).setup();
		// Polled rather than asserted at once because the download ends after setup returns.
		waitFor(() -> pref("configuration") != null);
	}

	@Test
	public void failedDownloadIsSaid() throws Exception {
		login();
		setPref("lastUpdateNature", null);
		// With the stamp unset S2 starts a download as soon as it is built, and the stopped server
		// makes that download fail.
		server.stop();
		Robolectric.buildActivity(S2_DepensesActivity.class).setup();
		String failed = RuntimeEnvironment.getApplication().getString(R.string.natureUpdateFailed);
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed download leaves no stamp behind.
		assertNull(pref("lastUpdateNature"));
	}

	@Test
	public void rejectedTokenEndsOnS1() throws Exception {
		login();
		// The server does not know this token, and it has the same 40-character length that
		// ConnexionTest checks for a real one.
		setPref("authToken", "unknownTokenunknownTokenunknownToken1234");
		setPref("lastUpdateNature", null);
		S2_DepensesActivity s2 = Robolectric.buildActivity(S2_DepensesActivity.class).setup().get();
		waitFor(() -> s2.getString(R.string.tokenRejected).equals(alertMessage()));
		assertNull(pref("password"));
		// Progress dialogs must be closed, while every other dialog that was shown, such as the
		// rejection alert, stays open.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertTrue(dialog.isShowing() == !(dialog instanceof ProgressDialog));
		clickOk();
		// Confirming the alert starts S1 and finishes S2.
		Intent toS1 = shadowOf(s2).getNextStartedActivity();
		assertEquals(S1_ConnexionActivity.class.getName(), toS1.getComponent().getClassName());
		assertTrue(s2.isFinishing());
	}

	@Test
	public void settingsActions() throws Exception {
		S2_DepensesActivity s2 = login();
		s2.findViewById(R.id.S2_SettingsButton).performClick();
		S6_SettingsActivity s6 = follow(s2);

		// One expense is stored first so that clearing has something to remove.
		Dal.getInstance(s6).insertOrUpdateDepense(new Depense(-1, 1, "12", "Taxi", "taxi", "{}", "[]", "01/12/2026", 1, ""));
		s6.findViewById(R.id.S6_RemoveAllDepense).performClick();
		assertEquals(s6.getString(R.string.questionClearDepenses), alertMessage());
		clickOk();
		assertTrue(Dal.getInstance(s6).getAllDepenses().isEmpty());

		// The configuration is unset first to show that the refresh really downloads it again.
		setPref("configuration", null);
		s6.findViewById(R.id.S6_RefreshAllNatures).performClick();
		assertEquals(s6.getString(R.string.questionUpdateConfiguration), alertMessage());
		clickOk();
		waitFor(() -> pref("configuration") != null);

		// Disconnecting asks no question: the password is gone at once and S1 opens with its login
		// button.
		s6.findViewById(R.id.S6_Disconnect).performClick();
		assertNull(pref("password"));
		S1_ConnexionActivity s1 = follow(s6);
		assertFalse(s1.isFinishing());
		assertNotNull(s1.findViewById(R.id.S1_connexionButton));
	}

	@Test
	public void credentialsPageIsShown() throws Exception {
		S2_DepensesActivity s2 = login();
		s2.findViewById(R.id.information).performClick();
		S7_CredentialsActivity s7 = follow(s2);
		WebView page = (WebView) s7.findViewById(R.id.S7_CredentialsWebView);
		assertEquals("file:///android_asset/Credentials.html", shadowOf(page).getLastLoadedUrl());
		// read() gives the first byte, or -1 on an empty asset, so a value above zero shows the
		// page has content.
		assertTrue(s7.getAssets().open("Credentials.html").read() > 0);
	}
}
