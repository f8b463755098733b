package obrato.zenda3.alicorp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import obrato.zenda3.alicorp.helper.CommonHelper;
import obrato.zenda3.alicorp.sync.SyncLogin;
import obrato.zenda3.alicorp.user.SessionManager;

/**
 * Login screen. It creates the static session that the other activities read.
 */
public class MainActivity extends Activity 
{
	private EditText txtUserName, txtPassword;
	private Button btnLogin; 
	private AlertDialog.Builder builder;

	/**
	 * Static so other activities can read it through MainActivity. It stays null until onCreate or
	 * onResume runs, or until a screen that the system restores without this one builds it.
	 */
	public static SessionManager session; //maneja preferencias y sesiones

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.login);

		session = new SessionManager(this);
		session.checkLogin();

		txtUserName = (EditText)findViewById(R.id.txtUsername);
		if(session.get("username") != null) 
			txtUserName.setText(session.get("username"));

		txtPassword = (EditText)findViewById(R.id.txtPassword);
		btnLogin = (Button)findViewById(R.id.btnLogin);

		builder = new AlertDialog.Builder(this);
		checkAlert();

		btnLogin.setOnClickListener(new View.OnClickListener() //llamada al proceso de logueo
		{
			public void onClick(View v) 
			{
				new SyncLogin(MainActivity.this, txtUserName.getText().toString(), txtPassword.getText().toString()).execute();
			}
		});
	}

	@Override
	public void onResume() 
	{
		// Rebuilt when null so the calls below do not fail.
		if(session == null)
			session = new SessionManager(this);

		session.checkLogin();
		CommonHelper.checkAutoDateAndTime(this);
		checkAlert();

		super.onResume();
	}

	private void checkAlert()
	{
		// Only pressing OK clears the alert. Closing the dialog another way leaves it to show
		// again on the next check.
		if(session.get("alert") != null) //si exite mensaje de alerta, hay que mostrarlo, solo se hara una vez
		{
			builder.setTitle(getString(R.string.msg_alert_title));
			builder.setMessage(session.get("alert"));
			builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() 
			{				
				public void onClick(DialogInterface arg0, int arg1) //aceptamos
				{
					session.set("alert", null); //colocamos alerta en nulo la primera vez que la mostramos
				}
			});
			builder.show();
		}
	}
}
