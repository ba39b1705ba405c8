/*
 * Checks the gps fields of the Kilometres nature: filling them from simulated location readings,
 * and choosing them on S5 by long press, by address search, or by reopening the map with a
 * position. openMap and confirmMap replay the round trip Android would make: S4 starts S5 for a
 * result, S5 is built from that intent, and its result intent is handed back to S4. openMap only
 * peeks at the started intent so that confirmMap can take it, so each openMap needs one confirmMap
 * after it.
 */
package fr.pridalix.cleemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import fr.pridalix.dao.Dal;
import fr.pridalix.model.Constantes;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The GPS fields and the map screen. */
public class GpsMapTest extends AppTestBase {

	/** Opens S5 from the gps field at that position, as its position button does. */
	private static S5_MapActivity openMap(S4_DepenseFormActivity<?> s4, int position) {
		field(s4, position).findViewById(R.id.positionButton).performClick();
		ShadowActivity.IntentForResult toS5 = shadowOf(s4).peekNextStartedActivityForResult();
		// Only the low 16 bits of the request code are compared, so any bits set above them do not
		// matter.
		assertEquals(Constantes.REQUEST_GET_POSITION_CODE, toS5.requestCode & 0xffff);
		return Robolectric.buildActivity(S5_MapActivity.class, toS5.intent).setup().get();
	}

	/** Confirms S5 and hands its result back to S4, as Android does. */
	private static Intent confirmMap(S4_DepenseFormActivity<?> s4, S5_MapActivity s5) {
		s5.findViewById(R.id.S5_confirmPosition).performClick();
		// S5 answers with result code 750, and S4 receives that same code with S5's result intent.
		assertEquals(750, shadowOf(s5).getResultCode());
		assertTrue(s5.isFinishing());
		Intent toS5 = shadowOf(s4).getNextStartedActivityForResult().intent;
		shadowOf(s4).receiveResult(toS5, 750, shadowOf(s5).getResultIntent());
		return shadowOf(s5).getResultIntent();
	}

	private static double[] shown(S4_DepenseFormActivity<?> s4, int position) {
		// The field shows latitude/longitude; splitting on the slash gives the two numbers, so
		// 45.764/4.8357 becomes {45.764, 4.8357}.
		String[] parts = text(field(s4, position), R.id.gpsEditText).split("/");
		return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
	}

	@Test
	public void locationFixFillsTheGpsFields() throws Exception {
		S4_DepenseFormActivity<?> s4 = newExpense(login(), "Kilometres");
		field(s4, 3).findViewById(R.id.geolocButton).performClick();
		// Before any location reading the button refuses with a message instead of filling the
		// field.
		assertEquals(s4.getString(R.string.noPositionAcceptable), alertMessage());

		LocationManager manager = (LocationManager) s4.getSystemService(Context.LOCATION_SERVICE);
		Location rough = new Location(LocationManager.GPS_PROVIDER);
		rough.setLatitude(1);
		rough.setLongitude(1);
		// A coarse reading with 500 m accuracy comes first; the fields must not show it.
		rough.setAccuracy(500);
		shadowOf(manager).simulateLocation(rough);
		// The clock moves six seconds on, and the precise reading is stamped with the new elapsed
		// time.
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(6));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.764);
		fix.setLongitude(4.8357);
		fix.setAccuracy(20);
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(fix);
		idle();

		field(s4, 3).findViewById(R.id.geolocButton).performClick();
		field(s4, 4).findViewById(R.id.geolocButton).performClick();
		// Both gps fields take the 20 m reading.
		assertEquals("45.764/4.8357", text(field(s4, 3), R.id.gpsEditText));
		assertEquals("45.764/4.8357", text(field(s4, 4), R.id.gpsEditText));
	}

	@Test
	public void mapLongPressAndSearchGivePositionsThatAreStored() throws Exception {
		S4_DepenseFormActivity<?> s4 = newExpense(login(), "Kilometres");
		type(field(s4, 0), R.id.textEditText, "30");
		type(field(s4, 2), R.id.textEditText, "42");

		// no position yet: the map shows France; a long press drops a marker at its centre
		S5_MapActivity s5 = openMap(s4, 3);
		android.view.View mapView = s5.getSupportFragmentManager().findFragmentById(R.id.depenseMap).getView();
		(mapView instanceof android.view.ViewGroup ? ((android.view.ViewGroup) mapView).getChildAt(0) : mapView).performLongClick();
		confirmMap(s4, s5);
		double[] start = shown(s4, 3);
		// Coordinates are compared to within 1e-6 degrees.
		assertEquals(46.9368075, start[0], 1e-6);
		assertEquals(1.6555025, start[1], 1e-6);

		// an address searched from the keyboard is geocoded by the server stand-in
		s5 = openMap(s4, 4);
		EditText search = (EditText) s5.findViewById(R.id.S5_searchBarAdresse);
		search.setText("Atlantis");
		// IME_ACTION_SEARCH is sent as the keyboard's search key would send it; an address the
		// server cannot place brings the cannotRetrieveAdresse alert.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// s5 is reassigned above, so the lambda needs this copy.
		S5_MapActivity map = s5;
		waitFor(() -> map.getString(R.string.cannotRetrieveAdresse).equals(alertMessage()));
		search.setText("10 rue de Rivoli, PARIS");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		GoogleMap googleMap = ((SupportMapFragment) s5.getSupportFragmentManager().findFragmentById(R.id.depenseMap)).getMap();
		// The search has ended once the camera is centred on the geocoded latitude, which is
		// compared exactly.
		waitFor(() -> googleMap.getCameraPosition().target.latitude == 48.8566);
		confirmMap(s4, s5);
		double[] end = shown(s4, 4);
		assertEquals(48.8566, end[0], 1e-6);
		assertEquals(2.3522, end[1], 1e-6);

		// stored as {latitude, longitude} and read back when the expense is opened again
		S2_DepensesActivity s2 = confirm(s4);
		Map<?, ?> values = new com.google.gson.Gson().fromJson(Dal.getInstance(s2).getAllDepenses().get(0).getDep_Values(), Map.class);
		// gpsEnd is stored as an object whose latitude is a string.
		assertEquals("48.8566", ((Map<?, ?>) values.get("gpsEnd")).get("latitude"));
		shadowOf((ListView) s2.findViewById(R.id.S2_ListDepenses)).performItemClick(0);
		S4_DepenseFormActivity<?> again = follow(s2);
		assertEquals("48.8566/2.3522", text(field(again, 4), R.id.gpsEditText));
		// The start value was parsed into doubles, so the expected text is rebuilt from them with
		// Double.toString.
		assertEquals(start[0] + "/" + start[1], text(field(again, 3), R.id.gpsEditText));

		// opened with a position, the map marks it and confirm gives it back
		Intent result = confirmMap(again, openMap(again, 4));
		// Opened with a position, S5 hands back the same latitude and longitude as strings.
		assertEquals("48.8566", result.getStringExtra("markerLatitudeResult"));
		assertEquals("2.3522", result.getStringExtra("markerLongitudeResult"));
	}
}
