/*
 * Checks whether the device uses network-provided time and, if not, shows a dialog whose button
 * opens the system date and time settings.
 */
package obrato.zenda3.alicorp.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class CommonHelper {
    /*
     * Muestra un alert de configuraci\u00f3n (para la fecha y hora automatica)
     */
    public static void checkAutoDateAndTime(final Context context){
        // AUTO_TIME is read with a default of 0, so a missing setting counts as off and the dialog
        // appears.
        if(!(Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME,0)==1)){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(null);
            builder.setMessage("Debe activar la opci\u00f3n \"Fecha y hora autom\u00e1tica\" y \"Zona horaria autom\u00e1tica\"");
            builder.setPositiveButton("Configurar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    context.startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                }
            });
            // Back presses and outside taps do not dismiss the dialog; only its button closes it.
            builder.setCancelable(false);
            builder.show();
        }
    }
}
