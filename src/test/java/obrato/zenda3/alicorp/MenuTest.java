/*
 * Covers the menu's buttons after a seller login: sync, clearing local data, password change, the
 * performance list, logout and the date warning. Sync first loads the user's routes, then the data
 * of the route picked from the list. That is why tests check the routes table, the session's
 * route_id and the pdv table. The password tests log in again afterwards to see which password the
 * server accepts.
 */
package obrato.zenda3.alicorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.database.RoutesDbAdapter;
import obrato.zenda3.alicorp.main.ChangePassActivity;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.main.MenuActivity;
import obrato.zenda3.alicorp.main.PerformanceActivity;
import obrato.zenda3.alicorp.main.R;
import obrato.zenda3.alicorp.model.Pdv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppCase {

	private static ArrayList<Pdv> pdvs(MenuActivity menu) {
		PDVDbAdapter db = new PDVDbAdapter(menu).open();
		ArrayList<Pdv> all = db.fetchAll();
		db.close();
		return all;
	}

	@Test
	public void syncLoadsTheUsersRoutesThenThePickedRoutesData() {
		MenuActivity menu = menu();
		sync(menu, 0);
		RoutesDbAdapter routes = new RoutesDbAdapter(menu).open();
		// The seller has two routes; picking index 0 makes route 3 the session's route.
		assertEquals(2, routes.fetchAll().getCount());
		routes.close();
		assertEquals("Todos los datos han sido sincronizados exitosamente!", text(menu, R.id.successText));
		assertEquals("3", MainActivity.session.get("route_id"));
		ArrayList<Pdv> pdvs = pdvs(menu);
		// Route 3 has two PDVs, and the second one's address comes from the server data.
		assertEquals(2, pdvs.size());
		assertEquals("Maipú 1200", pdvs.get(1).direccion);
	}

	@Test
	public void syncWithoutRoutesSaysSo() throws Exception {
		// Emptying the first user's routes leaves sync nothing to offer, so no route list opens
		// and no routes are stored.
		server.data().getJSONArray("users").getJSONObject(0).put("routes", new JSONArray());
		MenuActivity menu = menu();
		menu.findViewById(R.id.btn_sincronizar).performClick();
		confirm();
		// The error panel is shown instead of the success text.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.errorField).getVisibility());
		assertEquals("No hay rutas disponibles", text(menu, R.id.errorText));
		RoutesDbAdapter db = new RoutesDbAdapter(menu).open();
		assertEquals(0, db.fetchAll().getCount());
		db.close();
	}

	@Test
	public void clearEmptiesTheLocalData() {
		MenuActivity menu = menu();
		sync(menu, 0);
		menu.findViewById(R.id.btn_clear).performClick();
		confirm();
		assertEquals("Todos los datos han sido borrados", text(menu, R.id.successText));
		// The pdv table is empty after clearing.
		assertEquals(0, pdvs(menu).size());
	}

	/**
	 * Opens the password screen, fills the old, new and repeated password, and presses its button.
	 * It does not idle afterwards.
	 */
	private static ChangePassActivity changePassword(MenuActivity menu, String old, String typed, String again) {
		menu.findViewById(R.id.btn_clave).performClick();
		ChangePassActivity screen = next(menu, ChangePassActivity.class);
		((EditText) screen.findViewById(R.id.txtPassOld)).setText(old);
		((EditText) screen.findViewById(R.id.txtPassNew)).setText(typed);
		((EditText) screen.findViewById(R.id.txtPassNew2)).setText(again);
		screen.findViewById(R.id.btnLogin).performClick();
		return screen;
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginNeeds() {
		ChangePassActivity screen = changePassword(menu(), "clave", "nueva", "nueva");
		assertTrue(screen.isFinishing());
		assertEquals("nueva", MainActivity.session.get("password"));
		// The old password is now refused, and the new one logs in with no toast, hence null.
		assertEquals("Usuario o contraseña incorrectos", loginRefusal("clave"));
		assertEquals(null, loginRefusal("nueva"));
	}

	private static String loginRefusal(String password) {
		// Reset first, so a login that shows no toast returns null rather than an earlier message.
		ShadowToast.reset();
		typeLogin("vendedor", password);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void passwordChangeChecksEachField() {
		MenuActivity menu = menu();
		// Each row matches the message at the same index: wrong old password, empty new password,
		// and a repeat that differs.
		String[][] cases = { { "mala", "nueva", "nueva" }, { "clave", "", "" }, { "clave", "nueva", "otra" } };
		int[] messages = { R.string.msg_chgpass_wrongoldpass, R.string.msg_chgpass_mandatory, R.string.msg_chgpass_notmatch };
		for (int i = 0; i < cases.length; i++) {
			ChangePassActivity screen = changePassword(menu, cases[i][0], cases[i][1], cases[i][2]);
			assertEquals(menu.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
		}
		// None of the failed attempts changes the session's password.
		assertEquals("clave", MainActivity.session.get("password"));
	}

	@Test
	public void performanceListsVisitedPdvsWithTheirMap() {
		MenuActivity menu = menu();
		sync(menu, 0);
		PDVDbAdapter db = new PDVDbAdapter(menu).open();
		// Checking in and out directly in the database marks 101 as visited without going through
		// the screens.
		db.checkin(101);
		db.checkout("101");
		db.close();
		menu.findViewById(R.id.btn_performance).performClick();
		PerformanceActivity screen = next(menu, PerformanceActivity.class);
		TableLayout table = (TableLayout) ((LinearLayout) screen.findViewById(R.id.layoutForm)).getChildAt(0);
		// Only 101 was visited, so the table has one row and 102 is left out.
		assertEquals(1, table.getChildCount());
		TableRow row = (TableRow) table.getChildAt(0);
		assertEquals("Av. Siempre Viva 742 (Olivos)", ((TextView) row.getChildAt(1)).getText().toString());
		row.getChildAt(0).performClick();
		Intent map = shadowOf(screen).getNextStartedActivity();
		// Clicking the row's first cell opens a map at the PDV's latitude and longitude.
		assertEquals("https://maps.google.com.ar/maps?q=-34.5101,+-58.4902", map.getDataString());
	}

	@Test
	public void logoutClosesTheMenuAndTheSession() {
		MenuActivity menu = menu();
		// Back asks before leaving, and the negative button keeps the menu open.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());
		menu.findViewById(R.id.btn_logout).performClick();
		confirm();
		assertTrue(menu.isFinishing());
		assertFalse(MainActivity.session.isLoggedIn());
	}

	@Test
	public void dateDialogShowsWhileAutomaticTimeIsOff() {
		MenuActivity menu = menu();
		// Automatic time is turned off after login, so the newly started menu shows the date
		// dialog, and confirming it opens the date settings.
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 0);
		menu = start(MenuActivity.class);
		AlertDialog dialog = dialog();
		assertTrue(dialog.isShowing());
		confirm();
		assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
	}
}
