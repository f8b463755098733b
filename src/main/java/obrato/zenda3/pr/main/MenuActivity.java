/*
 * Main menu shown after login: most buttons hide the error and success banners, then start a
 * screen, a background task or a confirmation dialog. The static session on MainActivity is the
 * shared state throughout and is created here if absent. It supplies a pending alert and an update
 * link, and it receives the latitude and longitude from the location code. One AlertDialog.Builder
 * is reused by every dialog. Location updates are registered in onResume and removed in onPause,
 * so they run only while the menu is in the foreground.
 */
package obrato.zenda3.pr.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import obrato.zenda3.pr.database.PDVDbAdapter;
import obrato.zenda3.pr.helper.CommonHelper;
import obrato.zenda3.pr.model.Pdv;
import obrato.zenda3.pr.picker.PdvPicker;
import obrato.zenda3.pr.sync.Clear;
import obrato.zenda3.pr.sync.SyncRoute;
import obrato.zenda3.pr.user.SessionManager;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MenuActivity extends Activity implements LocationListener {

    Button  btn_sincronizar,
            btn_cargar,
            btn_rutas,
            btn_transmitir,
            btn_clave,
            btn_clear,
            btn_gallery,
            btn_performance,
            btn_ayuda,
            btn_logout;
    
    /**
     * Result banners from earlier actions; handlers set them to GONE before acting so a stale
     * message does not stay on screen.
     */
    private LinearLayout    errorField,
                            successField;
    
    /**
     * One builder shared by every dialog on this screen, so each dialog sets its own message and
     * buttons before calling show().
     */
    AlertDialog.Builder     builder;
    
    /**
     * Looked up lazily in requestLocationManager and used again by onPause to remove this
     * listener.
     */
    private LocationManager locationManager;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
	   super.onCreate(icicle);
	   // Creates the shared session when none exists, because checkAlert and every handler below
	   // read it.
	   if(MainActivity.session == null)
	       MainActivity.session = new SessionManager(this);
	   setContentView(R.layout.menu);

       errorField = (LinearLayout) findViewById(R.id.errorField);
       successField = (LinearLayout) findViewById(R.id.successField);
       
       btn_sincronizar = (Button) findViewById(R.id.btn_sincronizar);
       btn_logout = (Button) findViewById(R.id.btn_logout);
       btn_clear = (Button) findViewById(R.id.btn_clear);
       btn_rutas = (Button) findViewById(R.id.btn_rutas);
       btn_gallery = (Button) findViewById(R.id.btn_gallery);
       btn_performance = (Button) findViewById(R.id.btn_performance);
       btn_ayuda = (Button) findViewById(R.id.btn_ayuda);
       btn_transmitir = (Button) findViewById(R.id.btn_transmitir);
       btn_clave = (Button) findViewById(R.id.btn_clave);
       
       builder = new AlertDialog.Builder(this);
       
       // Needs builder to exist already, so it must stay after the builder is created; it runs
       // once per creation of the activity.
       checkAlert();
        
	   btn_sincronizar.setOnClickListener(new View.OnClickListener() {
		   
            public void onClick(View v) {
            
                // A non-null update_available value is used as a URL. When it is present it
                // replaces the sync confirmation with an update prompt.
                if(MainActivity.session.get("update_available") != null) {

                    builder.setMessage(getString(R.string.msg_update));
                    
                    builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int id) { 
                            
                            // Opens the update link in another app, then closes the menu and ends
                            // the session, so the user cannot go on syncing with this build.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.session.get("update_available"))));                            
                            finish();
                            MainActivity.session.logoutUser();
                        }
                        
                    });
                    
                } else {

                    builder.setMessage(getString(R.string.msg_sync_alert));
                    
                    builder.setNegativeButton(getString(R.string.msg_cancel_btn), null);

                    builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                    
                        public void onClick(DialogInterface dialog, int id) {
                            
                            errorField.setVisibility(View.GONE);
                            successField.setVisibility(View.GONE);
                            
                            // SyncRoute starts only when isNetworkAvailable reports a connected
                            // network; otherwise only a toast is shown.
                            if(isNetworkAvailable())
                                new SyncRoute(MenuActivity.this).execute(getString(R.string.url_sync_rutas));
                            else
                                Toast.makeText(MenuActivity.this, "No posee suficiente cobertura de datos", Toast.LENGTH_LONG).show();
                        }
                    } );
                    
                }
                
                builder.show();                                    
            }
        }); 
        
        btn_rutas.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
		        
				// PdvPicker is run with a single null argument.
				new PdvPicker(MenuActivity.this).execute(new String[]{null});	
			}
		});
        
        btn_transmitir.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {

                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                
                // Transmission is blocked while any PDV is still incomplete. For example, a count
                // of 2 shows the validation toast, and a count of 0 opens TransmitActivity.
                int pdvs_incompletos = getPdvIncomplete();
                
                if(pdvs_incompletos > 0)
                    Toast.makeText(MenuActivity.this, getString(R.string.msg_transmit_validate), Toast.LENGTH_LONG).show();
                else
                    startActivity(new Intent(MenuActivity.this, TransmitActivity.class));
            }
        });
        
        btn_clear.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {

                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                
                builder.setTitle(getString(R.string.msg_dbclean_title));       
                builder.setMessage(getString(R.string.msg_dbclean_confirm));
                
                builder.setNegativeButton(getString(R.string.msg_cancel_btn), null);
                
                builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        
                        // The Clear task starts only after the user confirms; Cancel has a null
                        // listener and just closes the dialog.
                        new Clear(MenuActivity.this).execute(new String[]{null});
                    }
                } );

                builder.show();                
            }
        });
        
        btn_clave.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {

                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                
                startActivity(new Intent(MenuActivity.this, ChangePassActivity.class));
            }
        });
        
        btn_logout.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {

                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                
                logout();
            }
        });
        
        btn_performance.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                
				startActivity(new Intent(MenuActivity.this, PerformanceActivity.class));
			}
		});
        
        btn_gallery.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                
                Toast.makeText(MenuActivity.this, "Reservado para futuras versiones...", Toast.LENGTH_LONG).show();
            }
        });
        
        btn_ayuda.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                
				startActivity(new Intent(MenuActivity.this, HelpActivity.class));
			}
		});
   }
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        boolean b = false;
        // The back key is routed to the logout confirmation instead of the default close, and
        // returning true marks the event as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            
            logout();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, evt);  
        }
        return b;
    }
    
    private void logout() {
        
        // Clears any title left on the shared builder by the clear-database or alert dialogs.
        builder.setTitle(null);       
        builder.setMessage("Confirma que desea salir?");
        
        builder.setNegativeButton("Cancelar", null);
        
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Ends the session before closing the menu, so both the back key and the logout
                // button leave the user logged out.
                MainActivity.session.logoutUser();
                finish();
            }
        } );
        builder.show();
    }
    
    @Override
    public void onResume() {
        
        super.onResume();

        CommonHelper.checkAutoDateAndTime(this);
        requestLocationManager();
    }
    
    @Override
    public void onPause() {
        
        super.onPause();
        // Stops the updates registered in onResume; locationManager is already set here because
        // onResume always runs before onPause.
        locationManager.removeUpdates(this);
    }
    
    /**
     * Counts the rows returned by fetchAllIncompletos. If opening or querying fails, it logs the
     * error, shows a toast and returns 0, and the transmit handler then treats 0 as no incomplete
     * PDVs.
     */
    private int getPdvIncomplete(){
        
        PDVDbAdapter dba = new PDVDbAdapter(getApplicationContext());
        
        try {
            dba.open();
            ArrayList<Pdv> objs = dba.fetchAllIncompletos();
            return objs.size();
        } catch (Exception e) {
            Logger.getLogger(MenuActivity.class.getName()).log(Level.SEVERE, null, e);
            Toast.makeText(MenuActivity.this, "No se pudo obtener la cantidad de PDVs incompletos", Toast.LENGTH_LONG).show();
        } finally {
            // Closes the adapter on both the success and the failure path, including after the
            // return inside try.
            dba.close();
        }
        
        return 0;
    }
        
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Returns true only when there is an active network and it is connected; with no active
        // network, getActiveNetworkInfo returns null and the result is false.
        return networkInfo != null && networkInfo.isConnected();
    }
    
    private void checkAlert(){
        
        // Shows the session's alert text, if any, when the menu is created.
        if(MainActivity.session.get("alert") != null){
            
            builder.setTitle(getString(R.string.msg_alert_title));
            builder.setMessage(MainActivity.session.get("alert"));
            
            builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                
                public void onClick(DialogInterface dialog, int id) {
                    
                    // Clears the alert only when the user presses OK, so the same alert shows
                    // again on the next creation until it is acknowledged.
                    MainActivity.session.set("alert", null);
                }
            });
            
            builder.show();
        }
    }
    
    private void requestLocationManager() {
        
        // The manager is looked up only while locationManager is null; the provider lookup and
        // update registration run on every resume, since onPause removes the updates.
        if(locationManager == null)
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        // The true flag limits the choice to enabled providers. With none enabled the result is
        // null, and neither the session nor the listener is touched.
        String provider = locationManager.getBestProvider(criteria, true);

        if(provider != null){

            Location myLocation = locationManager.getLastKnownLocation(provider);
            
            // Stores the last known fix. When there is none, the int 0 in the conditional is
            // widened to double, so the session gets "0.0" for both lat and lng.
            MainActivity.session.set("lat", String.valueOf(myLocation != null ? myLocation.getLatitude() : 0));
            MainActivity.session.set("lng", String.valueOf(myLocation != null ? myLocation.getLongitude() : 0));

            // With a minimum time and distance of 0, every fix the provider reports reaches
            // onLocationChanged.
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }
    
    public void onLocationChanged(Location location) {

        // Overwrites the session coordinates with each new fix, so the session always holds the
        // latest position received while the menu is in the foreground.
        MainActivity.session.set("lat", String.valueOf(location.getLatitude()));
        MainActivity.session.set("lng", String.valueOf(location.getLongitude()));
    }

    /**
     * The three provider callbacks are empty; they exist only to satisfy LocationListener.
     */
    public void onProviderDisabled(String provider) {
        
    }

    public void onProviderEnabled(String provider) {
        
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        
    }
}
