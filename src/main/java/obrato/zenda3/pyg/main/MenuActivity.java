/*
 * Serves as the main menu after login. Its buttons start route sync, PoS picking, image
 * transmission, a full local data wipe, password change, the performance list and logout. While
 * the screen is in front, it also keeps the shared session's "lat" and "lng" values current from
 * location updates. Every dialog goes through the single builder field, so each handler sets the
 * message and buttons it needs before show(), and anything it leaves unset keeps whatever an
 * earlier dialog gave it. Location updates are registered in onResume and removed in onPause.
 */
package obrato.zenda3.pyg.main;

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

import obrato.zenda3.pyg.helper.CommonHelper;
import obrato.zenda3.pyg.picker.PdvPicker;
import obrato.zenda3.pyg.sync.Clear;
import obrato.zenda3.pyg.sync.SyncRoute;

/**
 * Implements LocationListener so the activity itself is the target of the updates it registers for
 * in requestLocationManager.
 */
public class MenuActivity extends Activity implements LocationListener {

    Button btn_sincronizar;
    Button btn_logout;
    Button btn_clear;
    Button btn_rutas;
    Button btn_gallery;
    Button btn_performance;
    Button btn_cargar;
    Button btn_transmitir;
    Button btn_clave;
    Button btn_ayuda;
    private LinearLayout errorField;
    private LinearLayout successField;
    AlertDialog.Builder builder;
    /**
     * Looked up lazily in requestLocationManager; onPause relies on it being set, which holds
     * because onResume always runs before onPause.
     */
    private LocationManager locationManager;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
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

        // The builder must exist before checkAlert below, which shows its dialog through it.
        builder = new AlertDialog.Builder(this);

        //check if an alert message has been generated for current user early
        checkAlert();

        btn_sincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null "update_available" session value is used as a download URL; while it
                // is set, the sync button shows an update prompt instead of syncing.
                if(MainActivity.session.get("update_available") != null) {
                    //Download new version to update the application
                    builder.setMessage(getString(R.string.msg_update));
                    builder.setPositiveButton(getString(R.string.msg_ok_btn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    //open download link
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.session.get("update_available"))));
                                    //End session
                                    finish();
                                    // finish() only requests that the activity close, so the
                                    // session logout still runs after it.
                                    MainActivity.session.logoutUser();
                                }
                            });
                } else {
                    builder.setMessage(getString(R.string.msg_sync_alert));
                    // Cancel is set here but not in the update branch, so that branch only shows a
                    // Cancel button if an earlier dialog set one on the shared builder.
                    builder.setNegativeButton(getString(R.string.msg_cancel_btn), null);
                    builder.setPositiveButton(getString(R.string.msg_ok_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                //Hide messages
                                errorField.setVisibility(View.GONE);
                                successField.setVisibility(View.GONE);
                                // Without a connected network, no sync task starts and only the
                                // toast appears.
                                if (isNetworkAvailable()) {
                                    // SyncRoute receives this activity as its context and the sync
                                    // URL resource as its single argument.
                                    new SyncRoute(MenuActivity.this).execute(
                                        getString(R.string.url_sync_rutas));
                                } else {
                                    Toast.makeText(MenuActivity.this, "No posee suficiente cobertura de datos", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                }
                builder.show();
            }
        });

        btn_rutas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide messages
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                // Casting null to String makes the varargs call pass a one-element array holding
                // null, rather than a null array.
                new PdvPicker(MenuActivity.this).execute((String) null);
            }
        });

        btn_transmitir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide messages
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                startActivity(new Intent(MenuActivity.this, ImagesActivity.class));
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //Hide messages
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                //Confirm to clean all data of local database
                builder.setTitle(getString(R.string.msg_dbclean_title));
                builder.setMessage(getString(R.string.msg_dbclean_confirm));
                builder.setNegativeButton(getString(R.string.msg_cancel_btn), null);
                builder.setPositiveButton(getString(R.string.msg_ok_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                //call Clear thread to delete all local data
                                new Clear(MenuActivity.this).execute((String) null);
                            }
                        });
                builder.show();
            }
        });

        btn_clave.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //Hide messages
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                //open change password form
                startActivity(new Intent(MenuActivity.this, ChangePassActivity.class));
            }
        });

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide messages
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                logout();
            }
        });

        btn_performance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide messages
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);
                startActivity(new Intent(MenuActivity.this, PerformanceActivity.class));
            }
        });

    }

    /**
     * The back key is consumed (returns true), so it opens the logout confirmation instead of
     * closing the menu; every other key keeps its default handling through super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            logout();
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /*
     * End session method
     * Shows a confirmation dialog and end active session if necessary
     */
    private void logout() {
        // Clears any title left on the shared builder by the alert or data-wipe dialogs.
        builder.setTitle(null);
        builder.setMessage("Confirma que desea salir?");
        builder.setNegativeButton("Cancelar", null);
        builder.setPositiveButton("Aceptar",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The session is ended before the activity finishes, so a later screen does
                    // not see a live session.
                    MainActivity.session.logoutUser();
                    finish();
                }
            });
        builder.show();
    }

    /**
     * Runs each time the menu comes to the front, including on return from the screens it opens,
     * so the date check and location registration are redone every time.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Check if automatic date and time is ON
        CommonHelper.checkAutoDateAndTime(this);
        //Check gps position
        requestLocationManager();
    }

    @Override
    public void onPause() {
        super.onPause();
        //Stop receiving gps updates
        locationManager.removeUpdates(this);
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, for example in airplane
     * mode, so that case and a network that is present but not yet connected both give false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void checkAlert() {
        // The alert is stored in the session under "alert". Only the OK button clears it, so if
        // the dialog is closed any other way it shows again the next time the menu is created.
        if(MainActivity.session.get("alert") != null) {
            //Set alert message and dispatch action on OK
            builder.setTitle(getString(R.string.msg_alert_title));
            builder.setMessage(MainActivity.session.get("alert"));
            builder.setPositiveButton(getString(R.string.msg_ok_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        //Alert was read by user, clear alert message
                        MainActivity.session.set("alert", null);
                    }
                });
            builder.show();
        }
    }

    private void requestLocationManager() {
        // The manager is looked up only while locationManager is null, the first time this activity
        // resumes. The provider lookup and update registration run on every resume, since onPause
        // removes the updates.
        //get locationManager instance
        if(locationManager == null)
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //set criteria listening for positioning
        Criteria criteria = new Criteria();
        // With empty Criteria and enabledOnly set to true, this returns the name of some enabled
        // provider, or null when none is enabled; in that case nothing is stored or registered.
        String provider = locationManager.getBestProvider(criteria, true);
        //If there's an enabled provide for criteria, then get current position
        if(provider != null) {
            Location myLocation = locationManager.getLastKnownLocation(provider);
            // The conditional mixes double and int, so the 0 is promoted and a missing fix is
            // stored as "0.0", not "0".
            MainActivity.session.set("lat", String.valueOf((myLocation != null ? myLocation.getLatitude() : 0)));
            // After storing the last known fix, the activity registers for updates with zero
            // minimum time and distance, so every fix the provider reports reaches
            // onLocationChanged.
            MainActivity.session.set("lng", String.valueOf((myLocation != null ? myLocation.getLongitude() : 0)));

            //Register this class to receive updates from provider and react to them
            locationManager.requestLocationUpdates(provider, 0, 0, MenuActivity.this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix overwrites the session coordinates that requestLocationManager seeded.
        MainActivity.session.set("lat", String.valueOf(location.getLatitude()));
        MainActivity.session.set("lng", String.valueOf(location.getLongitude()));
    }

    /**
     * Provider and status changes are ignored; a provider is only chosen again on the next
     * onResume.
     */
    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

}
