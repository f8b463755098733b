/*
 * Base for the app's Robolectric tests. Each test starts from a reset server and synchronous
 * AsyncTasks, then drives screens through helpers that click views and dialog buttons and idle the
 * main looper before assertions. The helpers build on each other: typeLogin feeds menu, which sync
 * and sheet extend to reach a checked-in PDV 101. openForm and takePhoto reach a form, and
 * visitWithPhoto chains them into a finished visit. The database helpers open an adapter, read,
 * and close it, so they can run between UI steps.
 */
package obrato.zenda3.alicorp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import obrato.zenda3.alicorp.database.PDVDbAdapter;
import obrato.zenda3.alicorp.database.RelevosDbAdapter;
import obrato.zenda3.alicorp.main.FormActivity;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.main.MenuActivity;
import obrato.zenda3.alicorp.main.PDVDataActivity;
import obrato.zenda3.alicorp.main.R;
import obrato.zenda3.alicorp.model.Checkout;
import obrato.zenda3.alicorp.model.Pdv;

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

	/**
	 * The device's media scanner: Android hands it the camera's output file when an app that
	 * targets an old SDK starts the camera, and this one gives the file's own address back.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The path it receives is wrapped as a file Uri. That is what lets takePhoto call getPath
		 * on the camera intent's output extra.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	/**
	 * Static, so one server serves every test in the JVM: it is created and started on the first
	 * test only.
	 */
	protected static StubServer server;

	@Before
	public void startApp() throws Exception {
		if (server == null) {
			// Uploaded files go to a fresh temporary folder. stubs/data.json is read relative to
			// the working directory.
			server = new StubServer(StubServer.PORT, new File("stubs/data.json"), Files.createTempDirectory("uploads").toFile());
			server.start();
		}
		// reset runs before every test, including the first, after the one-time start.
		server.reset();
		// Each AsyncTask's background work now runs on the calling thread when it is executed, so
		// calls to the server finish inside the click that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With automatic time on, MenuActivity does not open its date-settings dialog. MenuTest
		// turns it off to see that dialog.
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
	}

	protected static void idle() {
		// Runs everything posted to the main looper, such as task results and dialogs that appear
		// afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog() {
		// This is the latest dialog from any screen, so callers must have just opened the one they
		// mean.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static void confirm() {
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	protected static void click(AlertDialog dialog, int button) {
		// Idles after the click because the button's handler may start a task or post more work.
		dialog.getButton(button).performClick();
		idle();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		// setup takes the activity through create, start and resume, so its views and listeners
		// are ready.
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Starts the activity that the screen asked for last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		// The intent is taken off the shadow's queue, so a second call sees the next one. The
		// assertion fails if the screen asked for another class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The real intent is passed on so its extras reach the new activity.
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
		// LoginTest shows that these credentials log in as user 7 with full access to the menu.
		return next(typeLogin("vendedor", "clave"), MenuActivity.class);
	}

	/** The menu's sync: confirms, then picks the route at that place of the list. */
	protected static void sync(MenuActivity menu, int route) {
		menu.findViewById(R.id.btn_sincronizar).performClick();
		confirm();
		// Idling inside confirm lets the route list appear; route is an index into it, 0 being the
		// first.
		shadowOf(dialog()).clickOnItem(route);
		idle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static Pdv pdv(Context context, int id) {
		// fetchObj for an id with no row gives back a Pdv whose id is 0, which later tests use to
		// see that a PDV is gone.
		PDVDbAdapter db = new PDVDbAdapter(context).open();
		Pdv pdv = db.fetchObj(id);
		db.close();
		return pdv;
	}

	/** Syncs the first route and checks in at its first PDV, 101. */
	protected static PDVDataActivity sheet() {
		MenuActivity menu = menu();
		sync(menu, 0);
		menu.findViewById(R.id.btn_rutas).performClick();
		idle();
		// Picking the PDV checks in and asks for PDVDataActivity, which next then starts.
		shadowOf(dialog()).clickOnItem(0);
		idle();
		return next(menu, PDVDataActivity.class);
	}

	/** The sheet's Next: picks the form, then the category, at those places of their lists. */
	protected static FormActivity openForm(PDVDataActivity sheet, int form, int category) {
		// This menu item opens the form picker, whose items are later marked "[X]" once saved.
		shadowOf(sheet).clickMenuItem(R.id.menu_btn_next);
		idle();
		shadowOf(dialog()).clickOnItem(form);
		idle();
		shadowOf(dialog()).clickOnItem(category);
		idle();
		return next(sheet, FormActivity.class);
	}

	/** The answer stored for that form and tag of PDV 101, or null. */
	protected static Checkout answer(Context context, int form, int tag) {
		RelevosDbAdapter db = new RelevosDbAdapter(context).open();
		try {
			// Only rows of node "101" are read, and the first row matching both form and tag is
			// returned.
			for (Checkout row : db.fetchByNodeId("101"))
				if (row.id_formulario == form && row.id_tag == tag)
					return row;
			return null;
		} finally {
			// The adapter is closed in finally, so the early return inside the loop still releases
			// it.
			db.close();
		}
	}

	protected static void save(FormActivity form) {
		shadowOf(form).clickMenuItem(R.id.menu_btn_save);
		idle();
	}

	/** A small real JPEG, as the camera or the gallery would leave it. */
	protected static File jpeg(File file) throws IOException {
		// mkdirs is needed because the photo folder the app chose may not exist yet.
		file.getParentFile().mkdirs();
		// ImageIO writes a real JPEG of a black 64 by 48 image. It starts with the bytes FF D8,
		// which TransmitTest checks on the uploaded copy.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Takes the photo of that tag with the camera, which leaves a small JPEG in the given file. */
	protected static File takePhoto(FormActivity form, int tag) throws IOException {
		// The provider is registered before the click because the camera intent is built during
		// it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		form.findViewById(tag).performClick();
		// The neutral button of the photo dialog starts the camera; FormTest uses the positive
		// button for the gallery.
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app chose the output file. The test writes a JPEG there, as the camera would.
		File photo = jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result intent is empty, so the form has to rely on the output path it chose itself.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return photo;
	}

	/** A visit to PDV 101 with a photo on its Fotos form, closed with the check-out. */
	protected static File visitWithPhoto() throws IOException {
		PDVDataActivity sheet = sheet();
		// Picker position 2, category 0, is the Fotos form, and view 21 is its camera field.
		FormActivity form = openForm(sheet, 2, 0);
		File photo = takePhoto(form, 21);
		save(form);
		// Checking out after saving closes the visit, so TransmitActivity lists PDV 101.
		shadowOf(sheet).clickMenuItem(R.id.menu_btn_checkout);
		confirm();
		return photo;
	}
}
