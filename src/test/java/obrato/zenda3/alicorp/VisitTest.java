/*
 * Drives the visit flow through Robolectric: checking in at a point of sale from the menu, editing
 * its data sheet, managing its targets and checking out. Each test builds screens with inherited
 * AppCase helpers and acts on views, menu items and dialogs. It runs queued work with idle(), then
 * checks both the widgets and the rows read back through pdv(...) or NodeTargetsDbAdapter. The
 * expected names, dates, cluster and single target all belong to PDV 101, so changing that data
 * changes these assertions.
 */
package obrato.zenda3.alicorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import obrato.zenda3.alicorp.database.NodeTargetsDbAdapter;
import obrato.zenda3.alicorp.main.FormActivity;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.main.MenuActivity;
import obrato.zenda3.alicorp.main.PDVDataActivity;
import obrato.zenda3.alicorp.main.R;
import obrato.zenda3.alicorp.main.TargetActivity;
import obrato.zenda3.alicorp.model.Pdv;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VisitTest extends AppCase {

	@Test
	public void checkInStoresTheVisitWithThePositionAndOpensTheSheet() {
		MenuActivity menu = menu();
		sync(menu, 0);
		// the updates stopped on pause start again on resume
		menu.onPause();
		menu.onResume();
		// This fix arrives after onResume, so only the listener registered again on resume can
		// receive it; its coordinates are what the check-in must record.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-34.5);
		here.setLongitude(-58.49);
		shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		idle();

		menu.findViewById(R.id.btn_rutas).performClick();
		idle();
		// The route button opens a list dialog whose first entry is PDV 101, so clicking item 0
		// starts the visit checked below.
		assertEquals("OLIVOS - Av. Siempre Viva 742", shadowOf(dialog()).getItems()[0].toString());
		shadowOf(dialog()).clickOnItem(0);
		idle();
		PDVDataActivity sheet = next(menu, PDVDataActivity.class);
		assertTrue(menu.isFinishing());
		// The session holds the node id as a string, hence "101" rather than an int.
		assertEquals("101", MainActivity.session.get("node_id"));
		Pdv visited = pdv(sheet, 101);
		assertNotNull(visited.checked_in_at);
		assertNull(visited.checked_out_at);
		// The coordinates are stored as text, so -34.5 from the simulated fix comes back as
		// "-34.5".
		assertEquals("-34.5", visited.lat);
		assertEquals("-58.49", visited.lng);

		// the open visit is resumed without asking
		MenuActivity again = start(MenuActivity.class);
		again.findViewById(R.id.btn_rutas).performClick();
		idle();
		// No dialog is clicked here, so starting the sheet directly proves the open visit was
		// found without a choice.
		assertEquals(PDVDataActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sheetShowsThePdvAndSavesItsEditsOnNext() {
		PDVDataActivity sheet = sheet();
		assertEquals("Almacén Don José", text(sheet, R.id.txtPdvName));
		assertEquals("2026-11-30", text(sheet, R.id.txtMerchLastVisit));
		Spinner cluster = (Spinner) sheet.findViewById(R.id.spnCluster);
		assertEquals("Plata", cluster.getSelectedItem());

		((EditText) sheet.findViewById(R.id.txtPdvAddress)).setText("Av. Siempre Viva 744");
		((EditText) sheet.findViewById(R.id.txtPdvManager)).setText("Ana Díaz");
		((EditText) sheet.findViewById(R.id.txtPdvPhone)).setText("4790-9999");
		// Position 2 is the third spinner entry, which is saved below as id_cluster 3.
		cluster.setSelection(2);
		// The edits reach the stored PDV only when the next menu item is pressed, which also sets
		// the modified flag.
		shadowOf(sheet).clickMenuItem(R.id.menu_btn_next);
		idle();
		Pdv saved = pdv(sheet, 101);
		assertEquals("Av. Siempre Viva 744", saved.direccion);
		assertEquals("Ana Díaz", saved.manager);
		assertEquals("4790-9999", saved.phone);
		assertEquals(3, saved.id_cluster);
		assertTrue(saved.modified);
		// and the forms of the PDV are offered
		assertEquals("Precios", shadowOf(dialog()).getItems()[0].toString());
	}

	/**
	 * The target table is taken as the last child of mainLL, so adding a view after it in the
	 * layout would break these lookups.
	 */
	private static TableLayout targetRows(TargetActivity screen) {
		LinearLayout ll = (LinearLayout) screen.findViewById(R.id.mainLL);
		return (TableLayout) ll.getChildAt(ll.getChildCount() - 1);
	}

	/**
	 * Each target row holds its checkbox at index 0 and its title at index 1, as the checks and
	 * clicks below also assume.
	 */
	private static String target(TableLayout rows, int i) {
		return ((TextView) ((TableRow) rows.getChildAt(i)).getChildAt(1)).getText().toString();
	}

	@Test
	public void targetsOfThePdvAreListedAddedAndDeleted() {
		PDVDataActivity sheet = sheet();
		shadowOf(sheet).clickMenuItem(R.id.menu_btn_target);
		TargetActivity screen = next(sheet, TargetActivity.class);
		assertEquals(1, targetRows(screen).getChildCount());
		assertEquals("Sumar una góndola", target(targetRows(screen), 0));

		screen.findViewById(R.id.btn_add_new).performClick();
		// An empty title gives this toast and leaves the screen open, with nothing added.
		assertEquals("Debe ingresar un objetivo", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.lblTitle)).setText("Exhibir combo");
		((DatePicker) screen.findViewById(R.id.expire_at)).updateDate(2027, 0, 31);
		screen.findViewById(R.id.btn_add_new).performClick();
		// Adding a target starts a new TargetActivity, so the test moves on to that instance.
		screen = next(screen, TargetActivity.class);
		assertEquals(2, targetRows(screen).getChildCount());
		assertEquals("Exhibir combo", target(targetRows(screen), 1));
		NodeTargetsDbAdapter db = new NodeTargetsDbAdapter(screen).open();
		assertEquals("2027-1-31", db.fetchByPdvId(101).get(1).expire_at);
		db.close();

		((CheckBox) ((TableRow) targetRows(screen).getChildAt(0)).getChildAt(0)).setChecked(true);
		// Only after the back key is the checked box read back as completed on the first target.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		db = new NodeTargetsDbAdapter(screen).open();
		assertTrue(db.fetchByPdvId(101).get(0).completed);
		db.close();

		shadowOf(sheet).clickMenuItem(R.id.menu_btn_target);
		screen = next(sheet, TargetActivity.class);
		((TableRow) targetRows(screen).getChildAt(0)).getChildAt(0).performClick();
		confirm();
		screen = next(screen, TargetActivity.class);
		assertEquals(1, targetRows(screen).getChildCount());
		assertEquals("Exhibir combo", target(targetRows(screen), 0));
	}

	@Test
	public void checkoutNeedsAnAnswerThenClosesTheVisit() {
		PDVDataActivity sheet = sheet();
		shadowOf(sheet).clickMenuItem(R.id.menu_btn_checkout);
		confirm();
		assertEquals("Debe poseer al menos un formulario relevado o el PDV justificado", ShadowToast.getTextOfLatestToast());
		// After the refusal, the visit stays open and the sheet is not finishing.
		assertNull(pdv(sheet, 101).checked_out_at);
		assertFalse(sheet.isFinishing());

		FormActivity form = openForm(sheet, 3, 0);
		((EditText) form.findViewById(23)).setText("Cerrado por inventario");
		// Saving one answered form meets the rule in the toast above, so the second checkout
		// closes the visit.
		save(form);
		shadowOf(sheet).clickMenuItem(R.id.menu_btn_checkout);
		confirm();
		assertNotNull(pdv(sheet, 101).checked_out_at);
		assertTrue(sheet.isFinishing());
	}
}
