/*
 * Exercises FormActivity on PDV 101. Each test reaches a form through sheet and openForm, fills
 * views found by tag id, saves, and reads the stored answer back from the relevos table. Picker
 * positions are one less than form ids in the server data, so position 0 stores under form 1 and
 * position 2 under form 3. The photo tests also read the images table, which lists files waiting
 * to be uploaded.
 */
package obrato.zenda3.alicorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import obrato.zenda3.alicorp.database.ImagesDbAdapter;
import obrato.zenda3.alicorp.main.FormActivity;
import obrato.zenda3.alicorp.main.PDVDataActivity;
import obrato.zenda3.alicorp.main.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FormTest extends AppCase {

	@Test
	public void priceFormChecksTheRangeAndSavesItsAnswers() {
		PDVDataActivity sheet = sheet();
		FormActivity form = openForm(sheet, 0, 0);
		EditText price = (EditText) form.findViewById(11);
		price.setText("200");
		// Calling the focus listener directly runs the range check that fires when the field loses
		// focus. 200 lies outside the allowed range.
		price.getOnFocusChangeListener().onFocusChange(price, false);
		assertEquals("Valor fuera de rango", price.getError().toString());
		// While the price is invalid, the next field, 12, stays disabled.
		assertFalse(form.findViewById(12).isEnabled());

		// A comma decimal is accepted and stored as 120.5.
		price.setText("120,5");
		save(form);
		assertTrue(form.isFinishing());
		assertEquals(120.5, answer(sheet, 1, 11).valor, 0);
		// Field 12 was left empty, so no row is stored for it.
		assertNull(answer(sheet, 1, 12));
		// the form is marked done in the picker
		shadowOf(sheet).clickMenuItem(R.id.menu_btn_next);
		idle();
		assertEquals("[X] Precios", shadowOf(dialog()).getItems()[0].toString());
	}

	@Test
	public void eachKindOfFieldIsSavedFromItsView() {
		PDVDataActivity sheet = sheet();
		FormActivity form = openForm(sheet, 1, 1);
		((CheckBox) form.findViewById(13)).setChecked(true);
		save(form);
		// A checked box is stored as 1.0.
		assertEquals(1.0, answer(sheet, 2, 13).valor, 0);

		form = openForm(sheet, 3, 0);
		((EditText) form.findViewById(23)).setText("Falta stock");
		save(form);
		assertEquals("Falta stock", answer(sheet, 4, 23).texto);

		form = openForm(sheet, 4, 0);
		((EditText) form.findViewById(11)).setText("24");
		// a lone decimal point counts as empty in the totals
		((EditText) form.findViewById(12)).setText(".");
		((LinearLayout) ((LinearLayout) form.findViewById(R.id.layoutForm)).getChildAt(0)).getChildAt(1).performClick();
		// The lone point is skipped rather than averaged in as zero: the average is 24 / 1 =
		// 24.000, not 24 / 2 = 12.
		assertEquals("TOTAL: 24.0\nPROMEDIO: 24.000", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(12)).setText("");
		save(form);
		assertEquals(24.0, answer(sheet, 5, 11).valor, 0);

		form = openForm(sheet, 5, 0);
		Spinner module = (Spinner) form.findViewById(31);
		assertEquals("Módulo grande", module.getItemAtPosition(2));
		// Spinner answers are stored by position, so index 2 saves 2.0.
		module.setSelection(2);
		save(form);
		assertEquals(2.0, answer(sheet, 6, 31).valor, 0);
	}

	@Test
	public void clearEmptiesTheFields() {
		FormActivity form = openForm(sheet(), 3, 0);
		EditText comment = (EditText) form.findViewById(23);
		comment.setText("Falta stock");
		// Clear asks for confirmation, then sets text fields to empty and spinners back to
		// position 0.
		shadowOf(form).clickMenuItem(R.id.menu_btn_clear);
		confirm();
		assertEquals("", comment.getText().toString());

		form = openForm(sheet(), 5, 0);
		Spinner module = (Spinner) form.findViewById(31);
		module.setSelection(2);
		shadowOf(form).clickMenuItem(R.id.menu_btn_clear);
		confirm();
		assertEquals(0, module.getSelectedItemPosition());
	}

	private static String sentImage(Activity screen) {
		ImagesDbAdapter db = new ImagesDbAdapter(screen).open();
		// Only the first not-uploaded row is read; each of these tests records exactly one photo.
		Cursor images = db.fetchAllNotUploaded();
		images.moveToFirst();
		String src = images.getString(images.getColumnIndex("src"));
		db.close();
		return src;
	}

	@Test
	public void cameraPhotoIsNamedAndRecordedForSending() throws Exception {
		PDVDataActivity sheet = sheet();
		FormActivity form = openForm(sheet, 2, 0);
		Button button = (Button) form.findViewById(21);
		File photo = takePhoto(form, 21);
		// The name is user id 7, then eight digits, then six digits, then .jpg.
		assertTrue(photo.getName().matches("7_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(photo.getPath(), button.getText().toString());
		// Before saving, the answer holds only the file name; saving replaces it with the full
		// path.
		assertEquals(photo.getName(), answer(sheet, 3, 21).texto);
		save(form);
		assertEquals(photo.getPath(), answer(sheet, 3, 21).texto);
		assertEquals(photo.getPath(), sentImage(sheet));
	}

	@Test
	public void galleryPhotoIsCopiedIntoTheAppsFolder() throws Exception {
		PDVDataActivity sheet = sheet();
		FormActivity form = openForm(sheet, 2, 0);
		Button button = (Button) form.findViewById(22);
		button.performClick();
		assertEquals(form.getString(R.string.msg_photo_selection), shadowOf(dialog()).getMessage().toString());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
		File picked = jpeg(Files.createTempFile("picked", ".jpg").toFile());

		// The result carries the picked file's Uri as its data, as a gallery would.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		File copy = new File(button.getText().toString());
		assertTrue(copy.getName().matches("7_\\d{8}_\\d{6}\\.jpg"));
		// The copy has the same length as the picked file, and it lives in the app's photo folder
		// under a camera-style name.
		assertEquals(picked.length(), copy.length());
		assertEquals(copy.getPath(), answer(sheet, 3, 22).texto);
		// A gallery pick fills tag 22 only, and the camera tag stays empty.
		assertNull(answer(sheet, 3, 21));
		save(form);
		assertEquals(copy.getPath(), sentImage(sheet));
	}
}
