package obrato.zenda3.pr.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import obrato.zenda3.pr.helper.CommonHelper;
import obrato.zenda3.pr.sync.SyncLogin;
import obrato.zenda3.pr.user.SessionManager;

/**
 * Login screen; it also creates the session that other screens read through the static field.
 */
public class MainActivity extends Activity {
	
	//-------------------------------------------------------------------------------------
	//COMPONENTES DE LA PANTALLA
	//-------------------------------------------------------------------------------------
	
	//entrada de datos
	public static SessionManager session;
    private EditText txtUserName;
    private EditText txtPassword;
    
    //botones
    private Button btnLogin;
    
    //mensajeria
    private AlertDialog.Builder builder;
    
    /**
     * Efectua las operaciones necesarias para generar la pantalla
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        //asignacion de vista
        setContentView(R.layout.login);
        
        session = new SessionManager(this);
		session.checkLogin();

		// carga componentes desde la vista
		txtUserName = (EditText) findViewById(R.id.txtUsername);
		// Prefills the last user name kept in the session.
		if (session.get("username") != null) {
			txtUserName.setText(session.get("username"));
		}
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);		

		// dialog builder
		builder = new AlertDialog.Builder(this);		
		
		//valida si hay que mostrar mensaje de alerta
		checkAlert();		
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Credentials are read when the button is pressed, not when the screen is built.
				new SyncLogin(MainActivity.this, txtUserName.getText().toString(), txtPassword.getText().toString()).execute();
			}
		});	    
    }
    
	/**
	 * Cada vez que la actividad vuelve a estar disponible
	 */
	@Override
	public void onResume() {
		// Recreated if null so checkLogin and checkAlert never run without a session.
		if (session == null) { 
			session = new SessionManager(this);
		}
		session.checkLogin();
		
		//validacion de hora auto
		CommonHelper.checkAutoDateAndTime(this);
		
		//valida si hay que mostrar mensaje de alerta
		checkAlert();
		
		super.onResume();
	}
    
    /**
     * Muestra el mensaje de alerta guardado en la sesion, si lo hay
     */
    private void checkAlert(){
		// The alert is cleared only by pressing OK; dismissing the dialog another way leaves it to
		// show again on the next onResume.
		if (session.get("alert") != null)
		{
			builder.setTitle(getString(R.string.msg_alert_title));
			builder.setMessage(session.get("alert"));
			builder.setPositiveButton(getString(R.string.msg_ok_btn), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					MainActivity.session.set("alert", null);
				}
			});
			builder.show();
		}
    }
}
