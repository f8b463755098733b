/*
 * Runs DbCleaner.clean as soon as it is created and toasts success, or the exception's message
 * (its toString when the message is null), then finishes at once without waiting for input.
 */
package obrato.zenda3.scj.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import obrato.zenda3.scj.database.DbCleaner;

public class ClearActivity extends Activity{
	
	public AlertDialog.Builder builder;
	
    public void onCreate(Bundle icicle) {
    	
        super.onCreate(icicle);
        setContentView(R.layout.main);

        try{
        	DbCleaner.clean(this);
        	Toast.makeText(this, getString(R.string.msg_dbclean_success), 
            		Toast.LENGTH_LONG).show();
        }catch(Exception e){
        	Toast.makeText(this, e.getMessage() != null ? e.getMessage() : e.toString(), 
            		Toast.LENGTH_LONG).show();
        }

        finish();
    }
}
