/*
 * Displays the help layout and sets the window title to the application name, with no further
 * interaction handled here.
 */
package obrato.zenda3.pr.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class HelpActivity extends Activity {
        
   	 AlertDialog.Builder builder;	   	 
	
	@Override
	public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        setContentView(R.layout.ayuda);
	        setTitle(getString(R.string.app_name));    
	        }
}
