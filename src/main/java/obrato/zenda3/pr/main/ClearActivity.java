/*
 * Clears the local database through DbCleaner as soon as the screen is created, reports success or
 * the exception message in a toast, then finishes, so the layout shows only briefly.
 */
package obrato.zenda3.pr.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import obrato.zenda3.pr.database.DbCleaner;

public class ClearActivity extends Activity {
	public AlertDialog.Builder builder;
	
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.main);
        
        try{
        	DbCleaner.clean(this);         	
           	Toast.makeText(this, getString(R.string.msg_dbclean_success), Toast.LENGTH_LONG).show();
        }catch(Exception e){
        	// String.valueOf turns a null message into the text "null" rather than failing.
        	Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
        }
        
        finish();
	}
}
