package obrato.zenda3.alicorp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.main.MenuActivity;
import obrato.zenda3.alicorp.main.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StubServer;

/**
 * Runs the app under Robolectric against the server stand-in, which listens where the url_*
 * strings point. AsyncTasks run inline; their results reach the screen when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	protected static StubServer server;

	@Before
	public void startApp() throws Exception {
		if (server == null) {
			server = new StubServer(StubServer.PORT, new File("stubs/data.json"), Files.createTempDirectory("uploads").toFile());
			server.start();
		}
		server.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static void confirm() {
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	protected static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Starts the activity that the screen asked for last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Types the user and password on the login screen and presses its button. */
	protected static MainActivity typeLogin(String user, String password) {
		MainActivity login = start(MainActivity.class);
		((EditText) login.findViewById(R.id.txtUsername)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		idle();
		return login;
	}

	/** Logs the seller in and opens the menu that the login hands on to. */
	protected static MenuActivity menu() {
		return next(typeLogin("vendedor", "clave"), MenuActivity.class);
	}

	/** The menu's sync: confirms, then picks the route at that place of the list. */
	protected static void sync(MenuActivity menu, int route) {
		menu.findViewById(R.id.btn_sincronizar).performClick();
		confirm();
		shadowOf(dialog()).clickOnItem(route);
		idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
