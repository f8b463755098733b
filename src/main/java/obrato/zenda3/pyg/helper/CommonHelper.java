/*
 * Checks whether the device sets its time automatically. If it doesn't, it shows a dialog that the
 * user cannot dismiss, whose only button opens the system date settings.
 */
package obrato.zenda3.pyg.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class CommonHelper {

	public static void checkAutoDateAndTime(final Context context){
        // A missing setting reads as 0, so it counts as off and the dialog is shown.
        if(android.provider.Settings.System.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) != 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(null);
            builder.setMessage("Debe activar la opción \"Fecha y hora automática\" y \"Zona horaria automática\"");
            builder.setPositiveButton("Configurar", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    context.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                }
            });
            // With no cancel and no negative button, the dialog only closes when the user leaves
            // for the settings screen.
            builder.setCancelable(false);
            builder.show();
        }
    }
}
