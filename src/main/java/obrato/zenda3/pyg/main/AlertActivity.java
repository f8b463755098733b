package obrato.zenda3.pyg.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.pyg.database.AlertDbAdapter;
import obrato.zenda3.pyg.model.Alert;

import java.util.ArrayList;
import java.util.Date;

/**
 * Muestra los mensajes de nuevas alertas.
 * @see obrato.zenda3.pyg.main.MenuActivity
 */
public class AlertActivity extends Activity {

    /**
    * Gestor para Alertas. Implementa acceso a bbdd.
    */
    private AlertDbAdapter dba = new AlertDbAdapter(this);

    /**
    * Array de Alertas.
    */
    private ArrayList<Alert> alerts;

    /**
    * Primera alerta no leida, se marca como leida al mostrarse.
    */
    private Alert alert;

    /**
    * Layout de Activity, vertical por defecto
    * @see res/layout/select_params.xml
    */
    private LinearLayout ll;

    /**
    * Carga las alertas, las muestra y marca la alerta no leida como leida.
    * @param icicle Bundle.
    */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.select_params);

        // Alert views are appended to this layout, below whatever select_params already holds.
        ll = ( LinearLayout )findViewById(R.id.layoutForm);

        try {
            // Fills alerts and alert; alert stays null when every alert already has readed_at set.
            loadAlert();
        } catch(Exception e) {
            Toast.makeText(this, "Se produjo un error al cargar alertas", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MenuActivity.class));
        }

        if( alert==null ) {
            Toast.makeText(this, "No hay alertas para mostrar", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MenuActivity.class));
        }
        else {
            // Every alert is listed, read or not, but only the first unread one is marked as read
            // below.
            for (Alert a : alerts) {
                TextView lblTitle = new TextView(this);
                lblTitle.setPadding(0, 0, 0, 10);
                lblTitle.setTextColor(getResources().getColor(R.color.skyblue));
                lblTitle.setTextSize(18);
                TextView lblBody = new TextView(this);
                lblBody.setTextColor(getResources().getColor(R.color.white));
                lblBody.setPadding(0, 0, 0, 25);

                lblTitle.setText(a.subject);
                lblBody.setText(a.body);

                ll.addView(lblTitle);
                ll.addView(lblBody);
            }

            Date now = new Date();
            // Stored as milliseconds since the epoch in decimal text; in loadAlert any non-null
            // value counts as read.
            alert.readed_at = String.valueOf( now.getTime() );

            try {
                saveAlert();
            } catch(Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Se produjo un error al actualizar estado de alerta", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
    * Carga Array de alertas y toma la primera no leida.
    * @throws Exception No se pudo leer Array, bbdd o control de errores.
    * @see obrato.zenda3.pyg.database.AlertDbAdapter
    * @see obrato.zenda3.pyg.model.Alert
    */
    private void loadAlert() throws Exception {
        try {
            // The adapter is closed in finally on every path, so each load opens its own
            // connection.
            dba.open();
            alerts = dba.fetchAll();

            for(int i=0; i < alerts.size(); i++) {
                Alert obj = (Alert)alerts.get(i);

                // Takes the first unread alert in fetchAll order; later unread alerts stay unread
                // until a later visit.
                if(obj.readed_at==null) {
                    alert = obj;
                    break;
                }
            }
        } catch(Exception e) {
            throw e;
        } finally {
            dba.close();
        }
    }

    /**
    * Actualiza en bbdd la alerta mostrada.
    * @throws Exception No se pudo actualizar bbdd o control de errores.
    * @see obrato.zenda3.pyg.database.AlertDbAdapter
    * @see obrato.zenda3.pyg.model.Alert
    */
    private void saveAlert() throws Exception {
        try {
            dba.open();
            // Writes back only the selected alert, including its new readed_at.
            dba.update(alert);
        } catch(Exception e) {
            throw e;
        } finally {
            dba.close();
        }
    }

    /**
    * Retorna al menu principal
    * @param keyCode Codigo de tecla.
    * @param event Evento.
    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishing first takes this activity off the back stack. Returning true keeps the
            // default back handling from also running.
            finish();
            startActivity(new Intent(this, MenuActivity.class));
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
