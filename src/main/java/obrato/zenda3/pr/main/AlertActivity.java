/*
 * Shows the stored alerts as text views when at least one alert has no read time, then stamps a
 * read time on the first such alert and saves it. loadAlert and saveAlert each open the adapter
 * and close it in finally, so every database use is bracketed by its own open and close. The back
 * key returns to MenuActivity.
 */
package obrato.zenda3.pr.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.pr.database.AlertDbAdapter;
import obrato.zenda3.pr.model.Alert;

import java.util.ArrayList;
import java.util.Date;

public class AlertActivity extends Activity {
	
	private AlertDbAdapter dba=new AlertDbAdapter(this);
	private LinearLayout ll;
	/**
	 * The first fetched alert whose readed_at is null; it stays null when every alert has been
	 * read or loading failed.
	 */
	private Alert alert;
	private ArrayList<Alert> alerts;
	
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.select_params);
        ll=(LinearLayout)findViewById(R.id.layoutForm);
        
        try{
        	loadAlert();
        }catch(Exception e){
        	Toast.makeText(this, "Se produjo un error al cargar alertas", Toast.LENGTH_LONG).show();
        	startActivity(new Intent(this, MenuActivity.class));
        }
        
        // A failed load also leaves alert null, so this branch shows a second toast and starts
        // MenuActivity again.
        if(alert==null){
        	Toast.makeText(this, "No hay alertas para mostrar", Toast.LENGTH_LONG).show();
	        startActivity(new Intent(this, MenuActivity.class));			
        }else{
        	// Every fetched alert is listed, read or not; only the one held in alert gets its read
        	// time updated below.
        	for(Alert a : alerts){
				TextView lbl = new TextView(this);
				lbl.setPadding(0, 0, 0, 10);
				lbl.setTextColor(getResources().getColor(R.color.skyblue));
				lbl.setTextSize(18);
				
				TextView lblBody = new TextView(this);
				lblBody.setTextColor(getResources().getColor(R.color.white));
				lblBody.setPadding(0, 0, 0, 25);
				
				lbl.setText(a.subject);
				lblBody.setText(a.body);
				
				ll.addView(lbl);
				ll.addView(lblBody);
			}
			//guardar a fecha de lectura de alerta
			Date now = new Date();
			// Stored as the decimal string of the epoch milliseconds returned by Date.getTime().
			alert.readed_at=String.valueOf(now.getTime());
			try{
				saveAlert();				
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(this, "Se produjo un error al actualizar estado de alerta", Toast.LENGTH_LONG).show();
			}
        }
	}
	
	/**
	 * Fetches every alert and keeps the first unread one in list order; any failure is rethrown
	 * after finally has closed the adapter.
	 */
	private void loadAlert() throws Exception{
		try {
			dba.open();
			alerts=dba.fetchAll();
			
			for(int i=0; i<alerts.size(); i++){
				Alert obj = (Alert) alerts.get(i);
				if(obj.readed_at==null){
					this.alert=obj;
					break;
				}
			}
			
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            dba.close();
        }
	}
	
	private void saveAlert() throws Exception{
		try{
			dba.open();	
			dba.update(alert);
		}catch(Exception e){
			throw e;
		}finally{
			dba.close();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            startActivity(new Intent(this, MenuActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
