/*
 * Creates the static SessionManager that other activities read, prefills the stored username, and
 * starts SyncLogin with the entered username and password on each button press. On every create
 * and resume it runs the session's login check and shows any stored alert text, which stays stored
 * until the user taps OK.
 */
package obrato.zenda3.scj.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import obrato.zenda3.scj.helper.CommonHelper;
import obrato.zenda3.scj.sync.SyncLogin;
import obrato.zenda3.scj.user.SessionManager;

/**
 * A login screen that offers login via username/password.
 * 
 */
public class MainActivity extends Activity {

	/**
	 * Read by other activities as MainActivity.session; they build their own instance only when
	 * this is still null.
	 */
	public static SessionManager session;
	
	private EditText txtUserName;
	private EditText txtPassword;
	private Button btnLogin;
	
	private AlertDialog.Builder builder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// Always replaced here, so each creation of this screen starts from a new SessionManager.
		session = new SessionManager(this);	
		session.checkLogin();

		txtUserName = (EditText) findViewById(R.id.txtUsername);
        
        if(MainActivity.session.get("username") != null) {
        	
        	txtUserName.setText(MainActivity.session.get("username"));
        	
        }
        
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        
        builder = new AlertDialog.Builder(this);
        
        checkAlert();
        
        btnLogin.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				new SyncLogin(MainActivity.this, txtUserName.getText().toString(), txtPassword.getText().toString()).execute();
				
			}
		});
	}
	
	@Override
    public void onResume(){
    	
		// Guards against a null session, which the login check and checkAlert below both use.
		if (session == null)
			session = new SessionManager(this);
		
		session.checkLogin();
		
		CommonHelper.checkAutoDateAndTime(this);
		
		checkAlert();
		
		super.onResume();
	}
	
private void checkAlert() {
		
		// Only the OK button clears the stored alert; dismissing the dialog any other way leaves
		// it set, so it shows again on the next resume.
		if(session.get("alert") != null) {
			
			builder.setTitle(MainActivity.this.getString(R.string.msg_alert_title));
			builder.setMessage(session.get("alert"));
			
			builder.setPositiveButton(MainActivity.this.getString(R.string.msg_ok_btn),
			new DialogInterface.OnClickListener()
				{
				  public void onClick(DialogInterface arg0, int index) {
					  
					  session.set("alert", null);
					  
				  }
				});

			builder.show();	
			
		}
	}
}
