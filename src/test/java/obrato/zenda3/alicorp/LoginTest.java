/*
 * Checks the login screen against the server: accepted and refused logins, the alerts shown to a
 * supervisor, and the update offer. A successful login fills the static MainActivity.session,
 * which other tests read for the user id, route and password.
 */
package obrato.zenda3.alicorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.alicorp.database.AlertDbAdapter;
import obrato.zenda3.alicorp.main.AlertActivity;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.main.MenuActivity;
import obrato.zenda3.alicorp.main.R;
import obrato.zenda3.alicorp.model.Alert;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppCase {

	@Test
	public void appStartsOnTheLoginForm() {
		MainActivity login = start(MainActivity.class);
		assertNotNull(login.findViewById(R.id.txtUsername));
		assertNotNull(login.findViewById(R.id.txtPassword));
		assertNotNull(login.findViewById(R.id.btnLogin));
		// Nothing is started until the button is pressed.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginOpensTheMenuWithTheSession() {
		menu();
		assertEquals("7", MainActivity.session.get("id"));
		assertEquals("Juan Pérez", MainActivity.session.get("fullname"));
		assertEquals("2", MainActivity.session.get("rol_id"));
		// The typed password is kept in the session, next to the id, name and role the server
		// returned.
		assertEquals("clave", MainActivity.session.get("password"));
		// a second start on the same day goes straight on to the menu
		MainActivity again = start(MainActivity.class);
		// A fresh MainActivity with a logged-in session forwards to the menu without a new login.
		assertEquals(MenuActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedLoginShowsTheServersText() {
		MainActivity login = typeLogin("vendedor", "otra");
		assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// No session is opened when the login is refused.
		assertFalse(MainActivity.session.isLoggedIn());
	}

	@Test
	public void alertsAreStoredAndShownOnceEach() {
		// The supervisor account has alerts, so login leads to AlertActivity instead of the menu.
		AlertActivity screen = next(typeLogin("supervisor", "clave8"), AlertActivity.class);
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.layoutForm);
		assertEquals(4, rows.getChildCount());
		assertEquals("Reunión de equipo", ((TextView) rows.getChildAt(0)).getText().toString());
		assertEquals("Desde hoy se relevan los precios de bebidas.", ((TextView) rows.getChildAt(3)).getText().toString());

		AlertDbAdapter db = new AlertDbAdapter(screen).open();
		ArrayList<Alert> alerts = db.fetchAll();
		db.close();
		assertNotNull(alerts.get(0).readed_at);
		// Only the first alert is marked read after this visit; the second still has a null
		// readed_at.
		assertNull(alerts.get(1).readed_at);

		// the second visit marks the second one; a third finds none unread and goes on to the menu
		start(AlertActivity.class);
		AlertActivity last = start(AlertActivity.class);
		assertEquals("No hay alertas para mostrar", ShadowToast.getTextOfLatestToast());
		assertEquals(MenuActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void olderVersionIsOfferedTheUpdate() throws Exception {
		// The server reports version 1.1, and the app takes that as its own version being older.
		server.data().getJSONObject("update").put("version", "1.1");
		MainActivity login = typeLogin("vendedor", "clave");
		AlertDialog offer = dialog();
		assertEquals(login.getString(R.string.msg_update), shadowOf(offer).getMessage().toString());
		// While the plain update offer is shown, no session is opened.
		assertFalse(MainActivity.session.isLoggedIn());
		click(offer, AlertDialog.BUTTON_POSITIVE);
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The positive button opens the apk address with ACTION_VIEW.
		assertEquals("http://localhost:8089/app.apk", install.getDataString());

		// with data still to transmit the session stays open and the menu can be reached
		server.data().getJSONObject("update").put("has_to_transmit", true);
		login = typeLogin("vendedor", "clave");
		offer = dialog();
		assertEquals(login.getString(R.string.msg_update_has_to_transmit), shadowOf(offer).getMessage().toString());
		assertTrue(MainActivity.session.isLoggedIn());
		// When data is still waiting to be sent, the apk address is kept in the session under
		// update_available.
		assertEquals("http://localhost:8089/app.apk", MainActivity.session.get("update_available"));
		// The neutral button leads on to the menu.
		click(offer, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
