/*
 * Reads the automatic date-and-time system setting and, when it is off, shows a dialog whose only
 * button opens the system date settings screen.
 */
package obrato.zenda3.pr.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class CommonHelper {

  public static void checkAutoDateAndTime(final Context context){

    // A missing setting reads as 0, so any value other than 1 (unknown or off) brings up the
    // dialog.
    if (Settings.System.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) != 1) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(null);
      builder.setMessage("Debe activar la opción \"Fecha y hora automática\" y \"Zona horaria automática\"");
      builder.setPositiveButton("Configurar", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
        }
      });
      // Not cancelable, so back and outside taps do nothing and the user has to go through the
      // settings button.
      builder.setCancelable(false);
      builder.show();
    }

  }
}
