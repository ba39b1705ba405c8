package fr.pridalix.cleemy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.pridalix.beans.AuthentificationManager;
import fr.pridalix.beans.ConfigManager;
import fr.pridalix.beans.UpdateManager;
import fr.pridalix.dao.Dal;
import fr.pridalix.model.Nature;
import fr.pridalix.model.Utils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ExpenseServer;

/** Starts the server stand-in and the app from its launcher, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ExpenseServer server;
	protected String url;

	@Before
	public void startServer() throws Exception {
		for (Class<?> singleton : new Class<?>[] { AuthentificationManager.class, ConfigManager.class, UpdateManager.class, Dal.class }) {
			java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		server = ExpenseServer.start(0);
		url = "http://127.0.0.1:" + server.port() + "/api";
		System.setProperty("geocoder.url", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs what is queued on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static String pref(String key) {
		return Utils.getTextFromPreference(key, RuntimeEnvironment.getApplication());
	}

	/** The app's start: the package's launch intent, as Android builds it. */
	protected static S1_ConnexionActivity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("fr.pridalix.cleemy");
		return (S1_ConnexionActivity) Robolectric.buildActivity(S1_ConnexionActivity.class, launch).setup().get();
	}

	/** Starts the activity that this one has just asked for, and returns it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		try {
			Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
			T started = Robolectric.buildActivity(type, next).setup().get();
			idle();
			return started;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types the stand-in's URL, its user and that password in S1, started from the launcher, and taps the button. */
	protected S1_ConnexionActivity submit(String password) {
		return submit("demo", password);
	}

	protected S1_ConnexionActivity submit(String login, String password) {
		S1_ConnexionActivity s1 = launch();
		type(s1, R.id.S1_UrlEditText, url);
		type(s1, R.id.S1_LoginEditText, login);
		type(s1, R.id.S1_PasswordEditText, password);
		s1.findViewById(R.id.S1_connexionButton).performClick();
		return s1;
	}

	/** Logs in from the launcher with the stand-in's user and returns S2, its configuration downloaded. */
	protected S2_DepensesActivity login() throws InterruptedException {
		S1_ConnexionActivity s1 = submit("secret");
		waitFor(() -> pref("authToken") != null && shadowOf(s1).peekNextStartedActivity() != null);
		S2_DepensesActivity s2 = follow(s1);
		waitFor(() -> pref("configuration") != null);
		return s2;
	}

	/** From S2's add button through S3's list to the form of the nature of that name. */
	protected static S4_DepenseFormActivity<?> newExpense(S2_DepensesActivity s2, String nature) {
		s2.findViewById(R.id.S2_addNewDepense).performClick();
		S3_ListeNaturesActivity s3 = follow(s2);
		ListView natures = (ListView) s3.findViewById(R.id.S3_ListNatures);
		for (int i = 0; i < natures.getCount(); i++) {
			if (((Nature) natures.getItemAtPosition(i)).getNom().equals(nature)) {
				shadowOf(natures).performItemClick(i);
				return follow(s3);
			}
		}
		throw new AssertionError("no nature " + nature);
	}

	/** The view of the form's field at that position (fields come in the configuration's order). */
	protected static View field(Activity s4, int position) {
		return ((ViewGroup) s4.findViewById(R.id.S4_ParentFragmentView)).getChildAt(position);
	}

	protected static void type(View field, int id, String text) {
		((EditText) field.findViewById(id)).setText(text);
	}

	protected static String text(View field, int id) {
		return ((TextView) field.findViewById(id)).getText().toString();
	}

	/** Confirms the form and returns S2, where S4 goes back. */
	protected static S2_DepensesActivity confirm(Activity s4) {
		s4.findViewById(R.id.S4_confirmDepense).performClick();
		idle();
		return follow(s4);
	}

	protected static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static String alertMessage() {
		return String.valueOf(shadowOf(latestAlert()).getMessage());
	}

	protected static void clickOk() {
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
