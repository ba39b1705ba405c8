/*
 * Tests JsonParser against a configuration file read from disk, which each test also stores as the
 * configuration preference so that the methods taking a Context can read it. It covers the natures
 * and their fields, turning stored values back into field values, list values and the default
 * country, and reading the server's upload replies.
 */
package fr.pridalix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JsonParser's rules on the server stand-in's configuration, on stored values and on replies. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	private String configuration;
	private Context context;

	@Before
	public void storeConfiguration() throws Exception {
		// The path is relative to the working directory the tests run in.
		configuration = Files.readString(Path.of("stubs", "server", "configuration.json"));
		context = RuntimeEnvironment.getApplication();
		Utils.insertTextWithinPreference(configuration, "configuration", context);
	}

	@Test
	public void naturesAndTheirFields() {
		ArrayList<Nature> natures = JsonParser.getNatures(configuration);
		assertEquals(3, natures.size());
		// The file holds three natures; Taxi is the first, and its amount field comes first.
		Nature taxi = natures.get(0);
		assertEquals(Integer.valueOf(1), taxi.getIdentifiant());
		assertEquals("Taxi", taxi.getNom());
		assertEquals("taxi", taxi.getIcon());
		Field amount = taxi.getFields().get(0);
		assertEquals("transactionAmount", amount.getId());
		assertEquals("amount", amount.getType());
		assertTrue(amount.isCompulsory());
		// A field read from the configuration starts with an empty value.
		assertEquals("", amount.getValue());
		assertEquals("countries", taxi.getFields().get(2).getSource());
		assertFalse(taxi.getFields().get(3).isCompulsory());
		// JSON without natures gives an empty list, not an error.
		assertTrue(JsonParser.getNatures("{\"other\":1}").isEmpty());
	}

	@Test
	public void storedValuesComeBackAsFieldValues() {
		// Index 1 is Kilometres, whose five fields are filled from the values by field id.
		Nature kilometres = JsonParser.getNatures(configuration).get(1);
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("transactionAmount", "30");
		HashMap<String, String> start = new HashMap<String, String>();
		start.put("latitude", "45.764");
		start.put("longitude", "4.8357");
		values.put("gpsStart", start);
		// gpsEnd is given an empty map to check the empty case.
		values.put("gpsEnd", new HashMap<String, String>());
		String json = JsonParser.getJsonFromDepenseValues(values);

		ArrayList<Field> fields = JsonParser.getFieldsFromDepense(json, kilometres.getConfiguration());
		assertEquals(5, fields.size());
		assertEquals("30", fields.get(0).getValue());
		// A field missing from the values comes back as the text null, not as an empty string.
		assertEquals("null", fields.get(2).getValue());
		// A gps map becomes latitude/longitude; an empty map becomes an empty string, and the
		// field keeps its gps type.
		assertEquals("45.764/4.8357", fields.get(3).getValue());
		assertEquals("", fields.get(4).getValue());
		assertEquals("gps", fields.get(4).getType());
	}

	@Test
	public void listValuesAndDefaultCountry() {
		Map<String, String> countries = JsonParser.getEnumValues("countries", context);
		// The countries list, read from the stored configuration, maps country codes to names.
		assertEquals(3, countries.size());
		assertEquals("Allemagne", countries.get("DE"));
		assertEquals("FR", JsonParser.defaultValue(context));
	}

	@Test
	public void serverReplies() {
		assertTrue(JsonParser.getServerResponseAfterUpload("{\"success\":true}"));
		// A reply counts as success only when success is true; a false flag, a missing one, or a
		// body that is not JSON all give false.
		assertFalse(JsonParser.getServerResponseAfterUpload("{\"success\":false,\"Status\":401}"));
		assertFalse(JsonParser.getServerResponseAfterUpload("{}"));
		assertFalse(JsonParser.getServerResponseAfterUpload("<html>"));
		assertEquals(Integer.valueOf(401), JsonParser.getServerResponseAfterUploadCode("{\"success\":false,\"Status\":401}"));
		// The code is read from Status, and is 0 when there is none or when the body is not JSON.
		assertEquals(Integer.valueOf(0), JsonParser.getServerResponseAfterUploadCode("{\"success\":true}"));
		assertEquals(Integer.valueOf(0), JsonParser.getServerResponseAfterUploadCode("<html>"));
	}
}
