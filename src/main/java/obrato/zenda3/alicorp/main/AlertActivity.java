/*
 * Shows the stored alerts and marks the first unread one as read. onCreate calls loadAlert, which
 * fills alerts with every row from AlertDbAdapter and sets alert to the first entry whose
 * readed_at is null. When such an entry exists, a title and a body label are added for each alert
 * in alerts. The chosen alert then gets the current time in readed_at and saveAlert writes it
 * back. When loading fails or nothing is unread, a toast is shown and MenuActivity is started. The
 * back key also leads to MenuActivity.
 */
package obrato.zenda3.alicorp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.alicorp.database.AlertDbAdapter;
import obrato.zenda3.alicorp.model.Alert;

import java.util.ArrayList;
import java.util.Date;

public class AlertActivity extends Activity {

	/**
	 * Shared by loadAlert and saveAlert; each opens it and closes it in finally, so it is never
	 * left open between calls.
	 */
	private AlertDbAdapter dba = new AlertDbAdapter(this);
	private LinearLayout ll; 
	/**
	 * Stays null when every fetched alert already has readed_at set, which is the case onCreate
	 * checks for.
	 */
	private Alert alert;
	private ArrayList<Alert> alerts;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        this.setContentView(R.layout.select_params);
        
        ll = (LinearLayout) findViewById(R.id.layoutForm);
        
        //Obtener mensaje
        try {
       		loadAlert();
       	} catch (Exception e) {
       		Toast.makeText(this, "Se produjo un error al cargar alertas", Toast.LENGTH_LONG).show();
       		startActivity(new Intent(this, MenuActivity.class));
       	}
        
        if(alert == null) {
        	Toast.makeText(this, "No hay alertas para mostrar", Toast.LENGTH_LONG).show();
        	startActivity(new Intent(this, MenuActivity.class));
        } else {
        	// Renders all fetched alerts in fetch order, read or not, not just the one being
        	// marked.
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
        	
        	//Actualizar status segun leido por usuario
        	Date now = new Date();
        	// Stored as epoch milliseconds in text, e.g. "1700000000000"; any non-null value makes
        	// loadAlert pass this alert over next time.
        	alert.readed_at = String.valueOf(now.getTime());
        	
        	try {
        		saveAlert();
        	} catch (Exception e) {
        		e.printStackTrace();
            	Toast.makeText(this, "Se produjo un error al actualizar estado de alerta", Toast.LENGTH_LONG).show();
        	}
        }
    }
	
	private void loadAlert() throws Exception {
		try {
			dba.open();
			
			alerts = dba.fetchAll();
			Alert obj;
			
			//Obtener la primera alerta no leida, de lo contrario, salir
			for (int i = 0; i < alerts.size(); i++) {
				obj = alerts.get(i);
				
				// Only null counts as unread, so even an empty string marks the alert as read.
				if(obj.readed_at == null) {
					alert = obj;
					break;
				}
			}
		} catch(Exception e) {
			// Rethrown so onCreate shows its load-error toast; the finally below still closes the
			// adapter first.
			throw e;
		} finally {
			dba.close();
		}
	}
	
	private void saveAlert() throws Exception {
		try {
			dba.open();
			dba.update(alert);
		} catch(Exception e) {
			throw e;
		} finally {
			dba.close();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        
        //Boton de regresar
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            // Finishing before starting MenuActivity keeps this screen off the back stack;
            // returning true consumes the key.
            finish();
            startActivity(new Intent(this, MenuActivity.class));
        } else {
        	ret = super.onKeyDown(keyCode, event);
        }
        
        return ret;
    }
}
