/*
 * Shows a static help screen from the help layout and sets the window title to the application
 * name; it keeps no other state.
 */
package obrato.zenda3.alicorp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class HelpActivity extends Activity 
{
	AlertDialog.Builder builder;
	   
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.ayuda); 
        setTitle(getString(R.string.app_name));
    }
}
