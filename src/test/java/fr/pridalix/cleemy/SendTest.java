/*
 * Tests the send button on S2 against the test server: which expense states are posted and what is
 * left, the refusal of an unknown token, leaving S2 during a post, and the messages shown when
 * nothing can be sent. store writes expenses straight through Dal in a chosen state and send
 * clicks the button; the tests know a send has ended when the button is enabled again.
 */
package fr.pridalix.cleemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import fr.pridalix.dao.Dal;
import fr.pridalix.model.Depense;
import fr.pridalix.model.Utils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Sending the ready and failed expenses to the server stand-in. */
public class SendTest extends AppTestBase {

	private static void store(S2_DepensesActivity s2, int state, String idNature) {
		// Each expense carries a nature id and an amount of 12; the nature id tells the posted
		// expenses apart.
		String values = "{\"source\":\"android\",\"idNature\":\"" + idNature + "\",\"transactionAmount\":\"12\"}";
		Dal.getInstance(s2).insertOrUpdateDepense(new Depense(-1, state, "12", "Taxi", "taxi", values, "[]", "01/12/2026", 1, ""));
	}

	private static void send(S2_DepensesActivity s2) {
		s2.findViewById(R.id.S2_SendDepenses).performClick();
	}

	@Test
	public void readyAndFailedExpensesAreSent() throws Exception {
		S2_DepensesActivity s2 = login();
		store(s2, 1, "1");
		store(s2, 4, "2");
		store(s2, 1, "9");
		store(s2, 5, "1");
		// States 1 and 4 are posted and state 5 is not: the server records nature 1 and nature 2,
		// and the nature 9 expense is not among them.
		send(s2);
		waitFor(() -> s2.findViewById(R.id.S2_SendDepenses).isEnabled());

		assertEquals(2, server.expenses.size());
		assertTrue(server.expenses.get(0).json.contains("\"idNature\":\"1\""));
		assertTrue(server.expenses.get(1).json.contains("\"idNature\":\"2\""));
		// Without a picture no receipt is posted.
		assertNull(server.expenses.get(0).receipt);

		ArrayList<Depense> left = Dal.getInstance(s2).getAllDepenses();
		// Two expenses stay, one in state 4 and the state 5 one.
		assertEquals(2, left.size());
		assertEquals(1, Dal.getInstance(s2).getDepensesByState(4).size());
		assertEquals(1, Dal.getInstance(s2).getDepensesByState(5).size());
	}

	@Test
	public void unknownTokenIsRejected() throws Exception {
		S2_DepensesActivity s2 = login();
		store(s2, 1, "1");
		// The server does not know this 40-character token, and it replaces the real one.
		Utils.insertTextWithinPreference("unknownTokenunknownTokenunknownToken1234", "authToken", s2);
		send(s2);
		waitFor(() -> s2.getString(R.string.tokenRejected).equals(alertMessage()));
		assertNull(pref("password"));
		// The refusal clears the password, and the server records nothing.
		assertTrue(server.expenses.isEmpty());

		clickOk();
		S1_ConnexionActivity back = follow(s2);
		assertTrue(back.findViewById(R.id.S1_PasswordEditText).isShown());
		S2_DepensesActivity again = login();
		// The expense whose send was refused waits in state 4 and goes out after logging in again,
		// which leaves the table empty.
		assertEquals(1, Dal.getInstance(again).getDepensesByState(4).size());
		send(again);
		waitFor(() -> again.findViewById(R.id.S2_SendDepenses).isEnabled());
		assertEquals(1, server.expenses.size());
		assertTrue(Dal.getInstance(again).getAllDepenses().isEmpty());
	}

	@Test
	public void leavingS2DuringASendPostsNoMore() throws Exception {
		login();
		ActivityController<S2_DepensesActivity> screen = Robolectric.buildActivity(S2_DepensesActivity.class).setup();
		S2_DepensesActivity s2 = screen.get();
		store(s2, 1, "1");
		store(s2, 1, "2");
		store(s2, 1, "3");
		// a server that never answers, so the first expense is still being posted when S2 goes
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Utils.insertTextWithinPreference("http://127.0.0.1:" + silent.getLocalPort() + "/api", "connectionUrl", s2);
			send(s2);
			try (Socket first = silent.accept()) {
				// S2 is destroyed while the first post is still waiting for an answer.
				screen.pause().stop().destroy();
				first.setSoTimeout(5000);
				// readAllBytes returns only once the app closes its end of the connection; if that
				// end stays open for more than 5 seconds, a timeout exception fails the test.
				first.getInputStream().readAllBytes();
			}
			silent.setSoTimeout(1000);
			// No second connection may arrive within one second, which shows the other expenses
			// were not posted.
			assertThrows(SocketTimeoutException.class, silent::accept);
		}
		// All three expenses are kept, in state 4.
		assertEquals(3, Dal.getInstance(s2).getDepensesByState(4).size());
	}

	@Test
	public void noNetworkAndNothingToSendAreSaid() throws Exception {
		S2_DepensesActivity s2 = login();
		send(s2);
		// With no expense stored, the button only says there is nothing to send.
		assertEquals(s2.getString(R.string.noDepenseToSend), alertMessage());

		store(s2, 1, "1");
		shadowOf((ConnectivityManager) s2.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send(s2);
		// Without a network the expense is left untouched, still in state 1.
		assertEquals(s2.getString(R.string.noInternet), alertMessage());
		assertEquals(1, Dal.getInstance(s2).getDepensesByState(1).size());
	}
}
