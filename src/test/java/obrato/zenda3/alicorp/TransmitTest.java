/*
 * Checks the sending of a visit to the inherited server in two stages. The images screen lists
 * photos not yet sent. Clicking a row and confirming uploads that photo, and the transmit screen
 * follows once none are left. The transmit screen lists checked-out PDVs; a confirmed click sends
 * one load and removes the PDV, while a failed send keeps it. The tests read the server's recorded
 * uploads and loads to see what actually went out.
 */
package obrato.zenda3.alicorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import obrato.zenda3.alicorp.main.ImagesActivity;
import obrato.zenda3.alicorp.main.MenuActivity;
import obrato.zenda3.alicorp.main.R;
import obrato.zenda3.alicorp.main.TransmitActivity;
import obrato.zenda3.alicorp.picker.ImagePicker;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TransmitTest extends AppCase {

	/**
	 * Reaches the images screen as a user does, through the menu's transmit button.
	 */
	private static ImagesActivity images() {
		MenuActivity menu = start(MenuActivity.class);
		menu.findViewById(R.id.btn_transmitir).performClick();
		return next(menu, ImagesActivity.class);
	}

	/**
	 * Both screens build their list as a table that is the second child of layoutForm, so one
	 * helper serves both.
	 */
	private static TableLayout rows(Activity screen) {
		return (TableLayout) ((LinearLayout) screen.findViewById(R.id.layoutForm)).getChildAt(1);
	}

	@Test
	public void imagesAreSentOneByOneThenThePdvsAreOffered() throws Exception {
		File photo = visitWithPhoto();
		ImagesActivity screen = images();
		TableRow row = (TableRow) rows(screen).getChildAt(0);
		assertEquals(photo.getName(), ((TextView) row.getChildAt(1)).getText().toString());

		// PDV 102 of the route is not visited yet
		Button toTransmit = (Button) ((LinearLayout) screen.findViewById(R.id.layoutForm)).getChildAt(2);
		// Going on while PDV 102 is unvisited is refused with a validation toast.
		toTransmit.performClick();
		assertEquals(screen.getString(R.string.msg_transmit_validate), ShadowToast.getTextOfLatestToast());

		row.performClick();
		confirm();
		byte[] stored = Files.readAllBytes(new File(server.uploads(), photo.getName()).toPath());
		// The upload must hold the photo's bytes, checked by the JPEG start marker.
		assertEquals((byte) 0xFF, stored[0]);
		assertEquals((byte) 0xD8, stored[1]);
		// The sent row is emptied, and with no photo left the screen finishes and opens the
		// transmit screen.
		assertEquals(0, row.getChildCount());
		assertTrue(screen.isFinishing());
		next(screen, TransmitActivity.class);
	}

	@Test
	public void imagePickerOffersTheImagesNotSent() throws Exception {
		File photo = visitWithPhoto();
		new ImagePicker(start(MenuActivity.class)).execute();
		idle();
		// The picker offers the unsent photo by its absolute path as the first item.
		assertEquals(photo.getAbsolutePath(), shadowOf(dialog()).getItems()[0].toString());
	}

	@Test
	public void checkedOutPdvIsTransmittedAndRemoved() throws Exception {
		File photo = visitWithPhoto();
		TransmitActivity screen = start(TransmitActivity.class);
		TableRow row = (TableRow) rows(screen).getChildAt(0);
		assertEquals("Av. Siempre Viva 742 (Olivos)", ((TextView) row.getChildAt(1)).getText().toString());

		row.performClick();
		AlertDialog ask = dialog();
		assertEquals(screen.getString(R.string.msg_transmit_confirm), shadowOf(ask).getMessage().toString());
		// The confirm dialog carries the cancel text on its negative button.
		assertEquals(screen.getString(R.string.msg_cancel_btn), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		confirm();
		// The success message is followed by a blank line and the load code 1001.
		assertEquals(screen.getString(R.string.msg_transmit_success) + "\n\nCod. de Carga: 1001", shadowOf(dialog()).getMessage().toString());
		confirm();
		assertEquals(0, row.getChildCount());
		assertTrue(screen.isFinishing());
		assertEquals(0, pdv(screen, 101).id);

		// The load's data array is checked by position: user, then relevos, bocas, exhibitors and
		// objetivos, so reordering the sections breaks these indexes.
		JSONObject load = server.loads().get(0);
		assertEquals("7", load.getString("usuario_id"));
		JSONArray data = load.getJSONArray("data");
		assertEquals("vendedor", data.getJSONObject(0).getJSONObject("user").getString("username"));
		JSONObject relevo = data.getJSONObject(1).getJSONObject("relevos");
		assertEquals(photo.getName(), relevo.getString("texto"));
		assertEquals(21, relevo.getInt("id_referencia"));
		assertEquals(101, data.getJSONObject(2).getJSONObject("bocas").getInt("id"));
		assertEquals(5, data.getJSONObject(3).getJSONObject("exhibitors").getInt("exhibitor_id"));
		assertEquals("Sumar una góndola", data.getJSONObject(4).getJSONObject("objetivos").getString("name"));
	}

	@Test
	public void refusedTransmitKeepsThePdv() throws Exception {
		visitWithPhoto();
		TransmitActivity screen = start(TransmitActivity.class);
		// Emptying the server's users after the screen is built is what makes this send fail.
		server.data().put("users", new JSONArray());
		((TableRow) rows(screen).getChildAt(0)).performClick();
		confirm();
		assertEquals("Se produjo un error al intentar transmitir", shadowOf(dialog()).getMessage().toString());
		confirm();
		assertFalse(screen.isFinishing());
		// The PDV is kept and still checked out, and no load was recorded.
		assertNotNull(pdv(screen, 101).checked_out_at);
		assertTrue(server.loads().isEmpty());
	}
}
