package obrato.zenda3.alicorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.main.MenuActivity;
import obrato.zenda3.alicorp.main.R;

import org.junit.Test;

public class LoginTest extends AppCase {

	@Test
	public void appStartsOnTheLoginForm() {
		MainActivity login = start(MainActivity.class);
		assertNotNull(login.findViewById(R.id.txtUsername));
		assertNotNull(login.findViewById(R.id.txtPassword));
		assertNotNull(login.findViewById(R.id.btnLogin));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginOpensTheMenuWithTheSession() {
		menu();
		assertEquals("7", MainActivity.session.get("id"));
		assertEquals("Juan Pérez", MainActivity.session.get("fullname"));
		assertEquals("2", MainActivity.session.get("rol_id"));
		// a second start on the same day goes straight on to the menu
		MainActivity again = start(MainActivity.class);
		assertEquals(MenuActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
