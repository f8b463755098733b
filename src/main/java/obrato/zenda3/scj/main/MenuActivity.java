/*
 * Shows the main menu. Each button opens another screen, starts a background task (route sync,
 * point-of-sale picker, database clear), or first asks for confirmation through one shared dialog
 * builder. The shared session held in MainActivity is created here if absent. It is read for a
 * pending update link and an alert message, and it is written with the device's latitude and
 * longitude. Location updates are registered in onResume and removed in onPause, so they only
 * arrive while the menu is in the foreground. The back key and the logout button both lead to the
 * same confirm-and-logout dialog.
 */
package obrato.zenda3.scj.main;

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

import obrato.zenda3.scj.helper.CommonHelper;
import obrato.zenda3.scj.picker.PdvPicker;
import obrato.zenda3.scj.sync.Clear;
import obrato.zenda3.scj.sync.SyncRoute;
import obrato.zenda3.scj.user.SessionManager;

public class MenuActivity extends Activity implements LocationListener {

	Button btn_sincronizar;
	Button btn_logout;
	Button btn_clear;
	Button btn_rutas;
	Button btn_gallery;
	Button btn_transmitir;
	Button btn_performance;
    Button btn_ayuda;
	Button btn_cargar;
	Button btn_clave;
	private LinearLayout errorField;
	private LinearLayout successField;
    /**
     * One builder serves every dialog on this screen, so a title or button set for one dialog
     * stays on it for later dialogs unless overwritten.
     */
    AlertDialog.Builder builder;

    private LocationManager locationManager;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Created here when still null, since every click handler and location callback below
		// dereferences it.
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

        // Runs after the builder exists, because the alert is shown through it.
        checkAlert();

		// Sync
		btn_sincronizar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

                // A non-null update_available value is parsed as a URI. When it is present, the
                // sync prompt is replaced by one that opens that URI, closes the menu and logs the
                // user out.
                if (MainActivity.session.get("update_available") != null) {
                    builder.setMessage(getString(R.string.msg_update));
                    builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.session.get("update_available"))));
                            finish();
                            MainActivity.session.logoutUser();
                        }
                    });
                } else {
                    builder.setMessage(getString(R.string.msg_sync_alert));
                    builder.setNegativeButton(getString(R.string.msg_cancel_btn), null );
                    builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            errorField.setVisibility(View.GONE);
                            successField.setVisibility(View.GONE);
                            // Connectivity is checked only once the user confirms. Without a
                            // connected network a toast is shown and SyncRoute is not started.
                            if (isNetworkAvailable()) {
                                new SyncRoute(MenuActivity.this).execute(
                                        MenuActivity.this.getString(R.string.url_sync_rutas));
                            } else {
                                Toast.makeText(MenuActivity.this, "No posee suficiente cobertura de datos", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

		        builder.show();
			}
		});
		
		
		// Rutas
		btn_rutas.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Both status panels are hidden before each action, so an earlier success or error
				// message does not stay on screen.
				errorField.setVisibility(View.GONE);
				successField.setVisibility(View.GONE);

				new PdvPicker(MenuActivity.this).execute((String) null);
			}
		});
		
		// Imagenes
		btn_transmitir.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				errorField.setVisibility(View.GONE);
				successField.setVisibility(View.GONE);

				Intent gallery = new Intent(MenuActivity.this, ImagesActivity.class);
				startActivity(gallery);
			}
		});
		
		// Reset database
		btn_clear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				errorField.setVisibility(View.GONE);
				successField.setVisibility(View.GONE);

				builder.setTitle(getString(R.string.msg_dbclean_title));
				builder.setMessage(getString(R.string.msg_dbclean_confirm));
				builder.setNegativeButton(getString(R.string.msg_cancel_btn), null );
				builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The clear task starts only after confirmation; cancel leaves the
						// database as it was.
						new Clear(MenuActivity.this).execute((String) null);
					}
				});
				builder.show();
			}
		});

        // Cambiar clave
        btn_clave.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                errorField.setVisibility(View.GONE);
                successField.setVisibility(View.GONE);

                Intent clave = new Intent(MenuActivity.this, ChangePassActivity.class);
                startActivity(clave);
            }
        });

		// Logout
		btn_logout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				errorField.setVisibility(View.GONE);
				successField.setVisibility(View.GONE);

				logout();
			}
		});
		
		// Performance
		btn_performance.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				errorField.setVisibility(View.GONE);
				successField.setVisibility(View.GONE);

				Intent performance = new Intent(MenuActivity.this, PerformanceActivity.class);
				startActivity(performance);
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Back is consumed by returning true and routed to the logout confirmation, so it never
		// closes the menu directly; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			logout();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void logout() {
		// The title is reset because the shared builder may still carry one from the
		// clear-database or alert dialog.
		builder.setTitle(null);
		builder.setMessage("Confirma que desea salir?");
		builder.setNegativeButton("Cancelar", null);
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On accept the session is logged out before the activity finishes; cancel keeps
				// the user on the menu.
				MainActivity.session.logoutUser();
				finish();
			}
		});
		builder.show();
	}

	@Override
	public void onResume() {
		super.onResume();

        // Runs on every resume, before location is requested.
        CommonHelper.checkAutoDateAndTime(this);

		requestLocationManager();
	}

	@Override
	public void onPause() {
		super.onPause();
		// locationManager is non-null here because onResume always assigns it before any pause.
		// Removing updates stops callbacks while the menu is hidden.
		locationManager.removeUpdates(this);
	}

	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    // if no network is available networkInfo will be null, otherwise check if we are connected
	    if (networkInfo != null && networkInfo.isConnected()) {
	        return true;
	    } 
	    return false;
	}

    private void checkAlert() {
        // The alert is shown when onCreate runs while the session holds an "alert" value. Only
        // pressing OK clears it, so a dialog dismissed any other way shows again on the next
        // creation.
        if (MainActivity.session.get("alert") != null) {
            builder.setTitle(getString(R.string.msg_alert_title));
            builder.setMessage(MainActivity.session.get("alert"));
            builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.session.set("alert", null);
                }
            });
            builder.show();
        }
    }

	/**
	 * Looks the manager up only on the first call, while the field is still null. The provider
	 * lookup and update registration run on every call, since onPause removes the updates.
	 */
	private void requestLocationManager() {
		if (locationManager == null)
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Default criteria with enabledOnly true accept any enabled provider. When none is enabled
		// the result is null, the stored coordinates are left unchanged and no updates are
		// registered.
		Criteria criteria = new Criteria();

		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			Location myLocation = locationManager.getLastKnownLocation(provider);
			// Without a last known fix both coordinates are stored as "0.0". A fix at -34.6, -58.4
			// stores "-34.6" and "-58.4".
			MainActivity.session.set("lat", String.valueOf((myLocation != null) ? myLocation.getLatitude() : 0.0));
			MainActivity.session.set("lng", String.valueOf((myLocation != null) ? myLocation.getLongitude() : 0.0));

			// A minimum time and distance of zero ask for every update the provider delivers, each
			// handled by onLocationChanged.
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {

		// Each fresh fix overwrites the coordinates seeded in requestLocationManager.
		MainActivity.session.set("lat", String.valueOf(location.getLatitude()));
		MainActivity.session.set("lng", String.valueOf(location.getLongitude()));
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle b) {}

	@Override
	public void onProviderEnabled(String s) {}

	@Override
	public void onProviderDisabled(String s) {}	
}
