/*
 * Main menu shown after login, where each button clears the error and success banners and then
 * starts a sync, the point-of-sale picker, image transmission, password change, the visited list,
 * a database clear or logout. Its state lives in the static MainActivity.session: it reads
 * "update_available" and "alert" and writes the current "lat"/"lng" as strings. All confirmation
 * dialogs share one AlertDialog.Builder. Location updates are registered on every onResume and
 * removed in onPause.
 */
package obrato.zenda3.alicorp.main;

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

import obrato.zenda3.alicorp.helper.CommonHelper;
import obrato.zenda3.alicorp.picker.PdvPicker;
import obrato.zenda3.alicorp.sync.Clear;
import obrato.zenda3.alicorp.sync.SyncRoute;
import obrato.zenda3.alicorp.user.SessionManager;

public class MenuActivity extends Activity implements LocationListener {
    Button btn_sincronizar, btn_cargar, btn_ayuda, btn_logout, btn_clear, btn_rutas, btn_performance, btn_gallery, btn_transmitir, btn_clave;
    private LinearLayout errorField, successField;
    private LocationManager locationManager;
    /**
     * Shared by every dialog here; each caller overwrites only the title, message and buttons it
     * sets, so anything a caller leaves unset carries over from whichever dialog was built before.
     */
    AlertDialog.Builder builder;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The session is a static shared across activities and may be null when this screen is
        // created first, so it is rebuilt here before checkAlert and the click handlers read it.
        if(MainActivity.session == null)
            MainActivity.session = new SessionManager(this);
        setContentView(R.layout.menu);

        errorField = (LinearLayout) findViewById(R.id.errorField);
        successField = (LinearLayout) findViewById(R.id.successField);

        btn_sincronizar = (Button) findViewById(R.id.btn_sincronizar);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        btn_rutas = (Button) findViewById(R.id.btn_rutas);
        btn_performance = (Button) findViewById(R.id.btn_performance);
        btn_transmitir = (Button) findViewById(R.id.btn_transmitir);
        btn_clave = (Button) findViewById(R.id.btn_clave);

        builder = new AlertDialog.Builder(this);
        // Runs once per creation, before any button can be pressed, so a pending alert is the
        // first thing shown.
        checkAlert();

        btn_sincronizar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // When "update_available" holds a value, it is treated as a URI and the sync is
                // replaced by an update prompt; no negative button is set in this branch.
                if (MainActivity.session.get("update_available") != null) {
                    builder.setMessage(getString(R.string.msg_update));
                    builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the update URI in another app, then closes this screen and
                            // ends the session, so the user must log in again after updating.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.session.get("update_available"))));
                            finish();
                            MainActivity.session.logoutUser();
                        }
                    });
                } else {
                    builder.setMessage(getString(R.string.msg_sync_alert));
                    builder.setNegativeButton(getString(R.string.msg_cancel_btn), null);
                    builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            errorField.setVisibility(View.GONE);
                            successField.setVisibility(View.GONE);
        					// The sync task starts only when there is a connected active network;
        					// the endpoint URL comes from a string resource and is the task's
        					// single argument.
        					if(isNetworkAvailable())
        						new SyncRoute(MenuActivity.this).execute(getString(R.string.url_sync_rutas));
        			            else
        					Toast.makeText(MenuActivity.this, "No posee suficiente cobertura de datos", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                builder.show();
            }
        });

        btn_rutas.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);

                // The picker takes a one-element array holding null as its argument.
                new PdvPicker(MenuActivity.this).execute(new String[]{null});
            }
        });

        btn_transmitir.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);

                startActivity(new Intent(MenuActivity.this, ImagesActivity.class));
            }
        });

        btn_clear.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);

                builder.setTitle(getString(R.string.msg_dbclean_title));
                builder.setMessage(getString(R.string.msg_dbclean_confirm));
                builder.setNegativeButton(getString(R.string.msg_cancel_btn), null);
                builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Clear(MenuActivity.this).execute(new String[]{null});
                    }
                });
                builder.show();
            }
        });

        btn_clave.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);

                startActivity(new Intent(MenuActivity.this, ChangePassActivity.class));
            }
        });

        btn_logout.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);

                logout();
            }
        });

        btn_performance.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);

                startActivity(new Intent(MenuActivity.this, PerformanceActivity.class));
            }
        });
    }

    /**
     * Back is routed to the logout confirmation instead of the default finish, and returning true
     * consumes the key even if the user cancels.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logout();
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);

        return handled;
    }

    private void logout() {
        // Clears any title left on the shared builder by the database-clear or alert dialogs.
        builder.setTitle(null);
        builder.setMessage("Confirma que desea salir?");
        builder.setNegativeButton("Cancelar", null);
        // The session is ended before finish(), so the next screen opened sees a logged-out
        // session.
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.session.logoutUser();
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume, so a change to the device clock settings made while away is
        // caught on return.
        CommonHelper.checkAutoDateAndTime(this);
        requestLocationManager();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume has always run before this and set locationManager, so it is non-null here;
        // removing updates stops callbacks while the screen is hidden.
        locationManager.removeUpdates(this);
    }

    /**
     * Returns true only when an active network exists and reports connected; a null NetworkInfo
     * (no network at all) gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected())
            return true;
        return false;
    }

    private void checkAlert() {
	// The alert text is cleared only from the OK handler, so closing the dialog any other way
	// shows it again on the next creation.
	if(MainActivity.session.get("alert") != null) {
	    builder.setTitle(getString(R.string.msg_alert_title));
	    builder.setMessage(MainActivity.session.get("alert"));
	    builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() { 
	        public void onClick(DialogInterface dialog, int which) {
	            MainActivity.session.set("alert", null);
	        }
	    });
	    builder.show();
        }
    }
    
    private void requestLocationManager() {
        // The service is looked up once per instance; the provider lookup and update
        // registration run on every resume, since onPause removes the updates.
        if(locationManager == null)
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        // An empty Criteria with enabledOnly true picks from the enabled providers; null means
        // none is enabled, and then lat/lng keep their old session values and nothing is
        // registered.
        String provider = locationManager.getBestProvider(criteria, true);

        if(provider != null) {
            Location myLocation = locationManager.getLastKnownLocation(provider);
            // Without a cached fix the coordinates are stored as "0.0", so readers get a parsable
            // number rather than null.
            MainActivity.session.set("lat", String.valueOf(myLocation != null ? myLocation.getLatitude() : 0.0));
            MainActivity.session.set("lng", String.valueOf(myLocation != null ? myLocation.getLongitude() : 0.0));
            // A zero interval and zero distance ask for every fix the provider produces.
            locationManager.requestLocationUpdates(provider, 0L, 0.0F, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the session coordinates, so readers always see the latest position
        // delivered while this screen is in the foreground.
        MainActivity.session.set("lat", String.valueOf(location.getLatitude()));
        MainActivity.session.set("lng", String.valueOf(location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
