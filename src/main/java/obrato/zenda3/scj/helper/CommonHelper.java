/*
 * Shows a blocking dialog when the device's automatic date and time setting is off, asking the
 * user to turn it on.
 */
package obrato.zenda3.scj.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class CommonHelper {    
    public static void checkAutoDateAndTime(final Context context) {
        //check for auto date setting
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME, 0) != 1) {
            // AUTO_TIME reads as 0 when the setting is absent, so a missing value also opens this
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(null);
            builder.setMessage("Debe activar la opci\u00f3n \"Fecha y hora autom\u00e1tica\" y \"Zona horaria autom\u00e1tica\"");
            builder.setPositiveButton("Configurar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                }
            });
            // Back and outside taps can't close the dialog, so its only button, which opens the
            // system date settings, is the way out; nothing rechecks on return unless this is
            // called again.
            builder.setCancelable(false);
            builder.show();
        }        
    }
}
