/*
 * Checks screens that are started directly rather than reached by a button. The exhibitor screen
 * is checked for listing, adding and saving on Back, with each result read back from the database.
 * Each listed screen must rebuild the session when MainActivity's login never ran. The help
 * screen's title is checked, and clearing is checked to remove the synced data and close the
 * screen.
 */
package obrato.zenda3.alicorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import obrato.zenda3.alicorp.database.ExhibitorNodesDbAdapter;
import obrato.zenda3.alicorp.main.ChangePassActivity;
import obrato.zenda3.alicorp.main.ClearActivity;
import obrato.zenda3.alicorp.main.ExhibitorsActivity;
import obrato.zenda3.alicorp.main.FormActivity;
import obrato.zenda3.alicorp.main.HelpActivity;
import obrato.zenda3.alicorp.main.ImagesActivity;
import obrato.zenda3.alicorp.main.MainActivity;
import obrato.zenda3.alicorp.main.MenuActivity;
import obrato.zenda3.alicorp.main.PDVDataActivity;
import obrato.zenda3.alicorp.main.R;
import obrato.zenda3.alicorp.main.TargetActivity;
import obrato.zenda3.alicorp.main.TransmitActivity;
import obrato.zenda3.alicorp.model.ExhibitorNode;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Screens that the manifest declares and no button of this copy opens. */
public class ScreensTest extends AppCase {

	/**
	 * Opens a fresh adapter, reads PDV 101's exhibitors and closes it before returning, so each
	 * call sees what is stored at that moment; callers rely on index 0 being the exhibitor already
	 * stored and index 1 the one added.
	 */
	private static ArrayList<ExhibitorNode> exhibitors(ExhibitorsActivity screen) {
		ExhibitorNodesDbAdapter db = new ExhibitorNodesDbAdapter(screen).open();
		ArrayList<ExhibitorNode> rows = db.fetchByPdvId(101);
		db.close();
		return rows;
	}

	@Test
	public void exhibitorsAreListedAddedAndSavedOnBack() {
		sheet();
		ExhibitorsActivity screen = start(ExhibitorsActivity.class);
		LinearLayout ll = (LinearLayout) screen.findViewById(R.id.mainLL);
		assertTrue(((TextView) ll.getChildAt(5)).getText().toString().startsWith("Góndola"));
		assertEquals("2", ((EditText) screen.findViewById(58880)).getText().toString());
		assertEquals("Bueno", ((Spinner) screen.findViewById(57770)).getSelectedItem());

		((Spinner) screen.findViewById(R.id.spinner_new)).setSelection(1);
		((Spinner) screen.findViewById(R.id.spinner_states)).setSelection(2);
		((EditText) screen.findViewById(R.id.quantity)).setText("4");
		// Adding restarts the exhibitor screen, so the test continues on the new instance that
		// next() returns.
		screen.findViewById(R.id.btn_add_new).performClick();
		screen = next(screen, ExhibitorsActivity.class);
		assertEquals("4", ((EditText) screen.findViewById(68880)).getText().toString());
		// The test expects the added row to get id 6 and state 3 from spinner position 2, so the
		// stored state is one more than the selected position.
		ExhibitorNode added = exhibitors(screen).get(1);
		assertEquals(6, added.id);
		assertEquals(3, added.state);
		assertEquals(4, added.value);
		// an empty quantity keeps what was stored
		((Spinner) screen.findViewById(R.id.spinner_new)).setSelection(1);
		// The new screen's quantity field is left untouched here.
		screen.findViewById(R.id.btn_add_new).performClick();
		assertEquals(4, exhibitors(screen).get(1).value);

		((EditText) screen.findViewById(58880)).setText("3");
		((Spinner) screen.findViewById(57770)).setSelection(2);
		// Back is the step that saves the edited quantity and state of the existing row, so it is
		// read back afterwards as row 0 with value 3 and state 3.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ExhibitorNode changed = exhibitors(screen).get(0);
		assertEquals(3, changed.value);
		assertEquals(3, changed.state);
	}

	@Test
	public void screensRestoredWithoutTheLoginBuildTheSession() {
		openForm(sheet(), 2, 0);
		for (Class<? extends Activity> screen : Arrays.asList(MenuActivity.class, PDVDataActivity.class, FormActivity.class,
				TargetActivity.class, ExhibitorsActivity.class, ChangePassActivity.class, ImagesActivity.class, TransmitActivity.class)) {
			// the system brings the screen back after the process was killed; the login screen never ran
			MainActivity.session = null;
			start(screen);
			// Every listed screen must put node_id "101" back into the session on its own start.
			assertEquals("101", MainActivity.session.get("node_id"));
		}
	}

	@Test
	public void helpShowsUnderTheAppsName() {
		HelpActivity screen = start(HelpActivity.class);
		// The title is expected to be the app's name.
		assertEquals(screen.getString(R.string.app_name), screen.getTitle().toString());
	}

	@Test
	public void clearActivityEmptiesTheDataAndCloses() {
		MenuActivity menu = menu();
		sync(menu, 0);
		ClearActivity screen = start(ClearActivity.class);
		// Merely starting the clear screen does the work: it shows the success toast and finishes
		// at once.
		assertEquals(screen.getString(R.string.msg_dbclean_success), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// An id of 0 is what the test expects once PDV 101's row is gone.
		assertEquals(0, pdv(screen, 101).id);
	}
}
