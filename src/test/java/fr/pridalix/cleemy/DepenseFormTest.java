/*
 * Tests the expense form S4 from end to end: filling fields by position with field and type,
 * confirming back to S2, then reading the stored Depense through Dal and its JSON values through
 * values. Field positions depend on the nature that newExpense picks, so field(s4, 3) is the
 * comment box for Taxi but the currency list for Repas. The camera tests write a real JPEG where
 * the capture intent asks and hand the result back, and removePictures deletes that folder after
 * each test.
 */
package fr.pridalix.cleemy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;

import fr.pridalix.dao.Dal;
import fr.pridalix.model.Constantes;
import fr.pridalix.model.Depense;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The expense list, a new expense, editing and deleting one, the receipt photo and the field kinds. */
public class DepenseFormTest extends AppTestBase {

	/** The camera's folder goes with each test: Android hands a file in an existing one to a MediaStore that Robolectric lacks. */
	@After
	public void removePictures() throws Exception {
		FileUtils.deleteDirectory(new File(Constantes.PICTURE_DIRECTORY));
	}

	/**
	 * Every expense Dal holds for the account of the activity's context.
	 */
	private static ArrayList<Depense> stored(Activity activity) {
		return Dal.getInstance(activity).getAllDepenses();
	}

	/**
	 * Parses the expense's JSON values into a map so each key can be checked by name; Gson gives
	 * nested objects as maps and JSON strings as strings.
	 */
	private static Map<?, ?> values(Depense depense) {
		return new Gson().fromJson(depense.getDep_Values(), Map.class);
	}

	@Test
	public void newExpenseIsStoredAndListed() throws Exception {
		S4_DepenseFormActivity<?> s4 = newExpense(login(), "Taxi");
		type(field(s4, 0), R.id.textEditText, "23.50");
		field(s4, 1).findViewById(R.id.dateButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 11 is the twelfth month; the field then shows day
		// 03 and month 12 in the day/month/year form checked below.
		picker.updateDate(2026, 11, 3);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("03/12/2026", text(field(s4, 1), R.id.dateEditText));
		type(field(s4, 3), R.id.commentaireEditText, "Gare de Lyon");
		S2_DepensesActivity s2 = confirm(s4);

		Depense depense = stored(s2).get(0);
		// State 1 marks a complete expense, the kind SendTest shows being sent.
		assertEquals(1, depense.getEtat_Envoi());
		assertEquals("23.50", depense.getPrix());
		assertEquals("03/12/2026", depense.getDateDep());
		Map<?, ?> values = values(depense);
		// Besides the typed fields, the values hold the source, the nature id, the default
		// country, and an empty receipt when no photo was taken.
		assertEquals("android", values.get("source"));
		assertEquals("1", values.get("idNature"));
		assertEquals("FR", values.get("country"));
		assertEquals("Gare de Lyon", values.get("comment"));
		assertEquals("", values.get("receipt"));

		ListView list = (ListView) s2.findViewById(R.id.S2_ListDepenses);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Taxi", text(row, R.id.S2_CellTitleDepense));
		// The row's subtitle is the price, then three spaces, then the date.
		assertEquals("23.50   03/12/2026", text(row, R.id.S2_CellSubTitleDepense));
		assertTrue(((ImageView) row.findViewById(R.id.S2_CellImageDepense)).getDrawable() != null);
	}

	@Test
	public void emptyCompulsoryFieldGivesStateFiveAndListChoiceIsRemembered() throws Exception {
		S4_DepenseFormActivity<?> s4 = newExpense(login(), "Repas");
		((android.widget.CheckBox) field(s4, 2).findViewById(R.id.checkValue)).setChecked(true);
		Spinner currency = (Spinner) field(s4, 3).findViewById(R.id.enumSpinner);
		for (int i = 0; i < currency.getCount(); i++)
			if (currency.getItemAtPosition(i).equals("Dollar"))
				currency.setSelection(i);
		s4.findViewById(R.id.S4_confirmDepense).performClick();
		// Confirming with an empty compulsory field asks first; OK saves anyway and returns to S2.
		assertEquals(s4.getString(R.string.messageFormNotReadyYet), alertMessage());
		clickOk();
		S2_DepensesActivity s2 = follow(s4);

		Depense depense = stored(s2).get(0);
		// Such an expense is kept in state 5, with N/A as its price.
		assertEquals(5, depense.getEtat_Envoi());
		assertEquals("N/A", depense.getPrix());
		assertEquals("true", values(depense).get("billable"));
		// The list shows the label Dollar but stores its code USD, and the box is stored as the
		// string true.
		assertEquals("USD", values(depense).get("currency"));
		ListView list = (ListView) s2.findViewById(R.id.S2_ListDepenses);
		Bitmap state = ((BitmapDrawable) ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.S2_CellImageNext)).getDrawable()).getBitmap();
		// The test tells which state icon the row shows by comparing one pixel, at 16,16, with the
		// notfinished drawable.
		assertEquals(((BitmapDrawable) s2.getResources().getDrawable(R.drawable.notfinished)).getBitmap().getPixel(16, 16), state.getPixel(16, 16));

		S4_DepenseFormActivity<?> next = newExpense(s2, "Repas");
		// A new Repas expense opens with the currency chosen last.
		assertEquals("Dollar", ((Spinner) field(next, 3).findViewById(R.id.enumSpinner)).getSelectedItem());
	}

	@Test
	public void storedExpenseIsEditedThenDeleted() throws Exception {
		S4_DepenseFormActivity<?> s4 = newExpense(login(), "Taxi");
		type(field(s4, 0), R.id.textEditText, "10");
		type(field(s4, 1), R.id.dateEditText, "01/12/2026");
		((Spinner) field(s4, 2).findViewById(R.id.enumSpinner)).setSelection(0);
		S2_DepensesActivity s2 = confirm(s4);
		String country = (String) values(stored(s2).get(0)).get("country");

		ListView list = (ListView) s2.findViewById(R.id.S2_ListDepenses);
		// Clicking the row reopens the stored expense with its fields filled.
		shadowOf(list).performItemClick(0);
		S4_DepenseFormActivity<?> edit = follow(s2);
		assertEquals("10", text(field(edit, 0), R.id.textEditText));
		assertEquals("01/12/2026", text(field(edit, 1), R.id.dateEditText));
		type(field(edit, 0), R.id.textEditText, "12");
		s2 = confirm(edit);
		// Saving an edited expense updates its row rather than adding one: there is still one
		// expense, now priced 12, with the same country.
		assertEquals(1, stored(s2).size());
		assertEquals("12", stored(s2).get(0).getPrix());
		assertEquals(country, values(stored(s2).get(0)).get("country"));

		list = (ListView) s2.findViewById(R.id.S2_ListDepenses);
		shadowOf(list).performItemClick(0);
		S4_DepenseFormActivity<?> delete = follow(s2);
		delete.findViewById(R.id.S4_removeDepense).performClick();
		assertEquals(delete.getString(R.string.questionDeleteDepense), alertMessage());
		clickOk();
		// After the confirmation the expense is gone from the table.
		assertTrue(stored(delete).isEmpty());
	}

	@Test
	public void cameraPictureIsScaledShownAndNamed() throws Exception {
		S4_DepenseFormActivity<?> s4 = newExpense(login(), "Taxi");
		field(s4, 4).findViewById(R.id.photoButton).performClick();
		Intent camera = shadowOf(s4).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told to write to EXTRA_OUTPUT; the test makes the folder itself and writes
		// a blank 1600 × 1200 JPEG there as the photo.
		File output = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		output.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", output);
		shadowOf(s4).receiveResult(camera, Activity.RESULT_OK, null);

		Bitmap shown = ((BitmapDrawable) ((ImageView) field(s4, 4).findViewById(R.id.photoImageView)).getDrawable()).getBitmap();
		// The picture is scaled to 600 pixels wide and keeps its 4:3 ratio: 1200 × 600 / 1600 =
		// 450 high.
		assertEquals(600, shown.getWidth());
		assertEquals(450, shown.getHeight());
		type(field(s4, 0), R.id.textEditText, "8");
		type(field(s4, 1), R.id.dateEditText, "02/12/2026");
		type(field(s4, 3), R.id.commentaireEditText, "Reçu du café");
		S2_DepensesActivity s2 = confirm(s4);
		Depense depense = stored(s2).get(0);
		// The file name is recorded twice, as the image name and as the receipt value.
		assertEquals(output.getName(), depense.getImageName());
		assertEquals(output.getName(), values(depense).get("receipt"));

		// sent, the picture goes with the expense as its receipt
		s2.findViewById(R.id.S2_SendDepenses).performClick();
		// The send has ended when the server holds one expense and the send button is enabled
		// again.
		waitFor(() -> server.expenses.size() == 1 && s2.findViewById(R.id.S2_SendDepenses).isEnabled());
		assertTrue(server.expenses.get(0).json.contains("\"comment\":\"Reçu du café\""));
		assertEquals(output.getName(), server.expenses.get(0).receiptName);
		// The bytes posted equal the file as it is on disk after saving.
		assertArrayEquals(Files.readAllBytes(output.toPath()), server.expenses.get(0).receipt);
	}

	@Test
	public void pictureTakenWhileTheFormIsRecreatedIsScaled() throws Exception {
		// The intent of a real new-expense screen is reused to build a second form under a
		// controller that can recreate it.
		Intent taxi = newExpense(login(), "Taxi").getIntent();
		ActivityController<S4_DepenseFormActivity> form = Robolectric.buildActivity(S4_DepenseFormActivity.class, taxi).setup();
		field(form.get(), 4).findViewById(R.id.photoButton).performClick();
		// The request code is kept from the start request, because callOnActivityResult needs it
		// after the recreation.
		IntentForResult camera = shadowOf(form.get()).getNextStartedActivityForResult();
		File output = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		output.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", output);
		// Android destroys the form while the camera is in front, and makes it again for the result
		form.recreate();
		// Only the new instance gets the result; it must still find the file, rewrite it 600 wide
		// on disk and show it.
		shadowOf(form.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertEquals(600, ImageIO.read(output).getWidth());
		Bitmap shown = ((BitmapDrawable) ((ImageView) field(form.get(), 4).findViewById(R.id.photoImageView)).getDrawable()).getBitmap();
		assertEquals(600, shown.getWidth());
	}
}
