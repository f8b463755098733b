/*
 * Shows every stored alert as a title/body pair of text views and marks the first unread one as
 * read. onCreate calls loadAlert, which fills the alerts field with all rows and puts the first
 * one whose readed_at is null into alert. If such an alert exists, the views are built and
 * saveAlert writes the updated alert back. If none is unread, no alerts are shown and the user is
 * sent to MenuActivity. Each helper opens and closes the adapter itself, and Back also returns to
 * MenuActivity.
 */
package obrato.zenda3.scj.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.scj.database.AlertDbAdapter;
import obrato.zenda3.scj.model.Alert;

import java.util.ArrayList;
import java.util.Date;

public class AlertActivity extends Activity {
	
    private AlertDbAdapter dba = new AlertDbAdapter(this);
	private ArrayList<Alert> alerts;
	private Alert alert;
	private LinearLayout ll;
	
    public void onCreate(Bundle icicle) {
    	
        super.onCreate(icicle);
        
        setContentView(R.layout.select_params);
        
    	ll = (LinearLayout) findViewById(R.id.layoutForm);
    	try{
    		// A failure here leaves alert null, so the "no alerts" branch below also runs after
    		// the error toast.
    		loadAlert();
    	}catch(Exception e){	
	    	Toast.makeText(this, "Se produjo un error al cargar alertas", 
	        		Toast.LENGTH_LONG).show();
	        startActivity(new Intent(this, MenuActivity.class));
		}
    	
    	if(alert == null){
    		
        	Toast.makeText(this, "No hay alertas para mostrar", 
            		Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, MenuActivity.class));
            
    	}else{
	        for(Alert a : alerts){
	        	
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
	        
	        //loaded + read
	        Date now = new Date();
	        // readed_at holds epoch milliseconds as a string; being non-null is what makes
	        // loadAlert skip this alert on the next visit.
	        alert.readed_at = String.valueOf(now.getTime());
	
	        try{
	    		saveAlert();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		Toast.makeText(this, "Se produjo un error al actualizar estado de alerta", 
	            		Toast.LENGTH_LONG).show();
	    	}
	    	
    	}
    	
    }
    
    private void loadAlert() throws Exception{
    	try{
    		dba.open();
    		alerts = dba.fetchAll();
    		
    		for(int i=0; i<alerts.size(); i++){  
            	Alert obj = alerts.get(i);
    			if(obj.readed_at == null){
    				alert = obj;
    				break;
    			}
    		}
    		
    	} catch (Exception e) {
    		// Rethrown so onCreate can show its toast, while finally still closes the adapter on
    		// both paths.
    		throw e;
    	} finally {
    		dba.close();
    	}
    }
    
    private void saveAlert() throws Exception{
    	try{
    		dba.open();
    		dba.update(alert);
    	} catch (Exception e) {
    		throw e;
    	} finally {
    		dba.close();
    	}
    }
        
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean kdf;
        if (keyCode ==  KeyEvent.KEYCODE_BACK)
        {
        	// Finishing before starting MenuActivity keeps this screen off the back stack, and
        	// returning true consumes the key.
        	finish();
        	startActivity(new Intent(this, MenuActivity.class));
            kdf = true;
        }
        else
        {
            kdf = super.onKeyDown(keyCode, event);
        }
        return kdf;
    }
    
}
