/*
 * Displays the static help layout with the app name as the window title.
 */
package obrato.zenda3.scj.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class HelpActivity extends Activity {
	
	AlertDialog.Builder builder;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayuda);
        setTitle(getString(R.string.app_name));
    }
}
