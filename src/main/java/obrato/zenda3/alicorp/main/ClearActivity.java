/*
 * Wipes stored data through DbCleaner when opened. It reports success or the error message in a
 * toast, then finishes at once.
 */
package obrato.zenda3.alicorp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import obrato.zenda3.alicorp.database.DbCleaner;

public class ClearActivity extends Activity 
{
        public AlertDialog.Builder builder;

        @Override
        public void onCreate(Bundle icicle) 
        {
            super.onCreate(icicle);

            this.setContentView(R.layout.main);
            
            //Limpiar todo
            try {
       	    	DbCleaner.clean(this);
       	    	Toast.makeText(this, getString(R.string.msg_dbclean_success), Toast.LENGTH_LONG).show();
       		} catch (Exception e) {
       			// String.valueOf turns a null message into the text "null" rather than failing
       			// inside the toast.
       			Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
       		}
            
            finish();
        }
}
