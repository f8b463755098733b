/*
 * Runs DbCleaner.clean as soon as it is created, then shows either a success message or the
 * error's message as a toast. It then closes itself, so opening it is the whole action.
 */
package obrato.zenda3.pyg.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import obrato.zenda3.pyg.database.DbCleaner;

/**
 * @see obrato.zenda3.pyg.database.DbCleaner
 */
public class ClearActivity extends Activity {

  public AlertDialog.Builder builder;

    /** Limpia la bbdd y cierra la activity. */
    @Override
        public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main);
        try {
            DbCleaner.clean(this);
            Toast.makeText(this, getString(R.string.msg_dbclean_success), Toast.LENGTH_LONG).show();
        }
        catch(Exception e) {
            // String.valueOf turns a null message into the text "null" rather than failing.
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
        }
        // Reached after both success and failure, so the screen never stays open.
        this.finish();
    }
}
