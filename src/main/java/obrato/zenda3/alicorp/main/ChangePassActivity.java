/*
 * Changes the user's password. The old password is checked against the session's "password" entry,
 * and the two new entries must be non-empty and equal. Username, old password and new password are
 * then posted to url_change_password through CustomHttpClient. The reply has its whitespace
 * stripped; exactly "0" means success, so the session password is replaced and the screen closes.
 * Any other reply is shown as a toast. The reset button only closes the screen.
 */
package obrato.zenda3.alicorp.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import obrato.zenda3.alicorp.user.SessionManager;

public class ChangePassActivity extends Activity {
	public EditText txtPassOld;
	public EditText txtPassNew;
	public EditText txtPassNew2;
	public Button btnReset;
	public Button btnLogin;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The click handler reads MainActivity.session, so it is created here when nothing has set
    	// it yet.
    	if(MainActivity.session == null)
    		MainActivity.session = new SessionManager(this);
    	
        this.setContentView(R.layout.change_pass);
        
        txtPassOld = (EditText) findViewById(R.id.txtPassOld);
        txtPassNew = (EditText) findViewById(R.id.txtPassNew);
        txtPassNew2 = (EditText) findViewById(R.id.txtPassNew2);
        
        btnReset = (Button) findViewById(R.id.btnReset);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        
        //Boton reset
        btnReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               finish();
            }
        });
        
        //Boton cambiar
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	//Verificar contraseña actual
            	if(!txtPassOld.getText().toString().equals(MainActivity.session.get("password"))) {
            		Toast.makeText(ChangePassActivity.this, getString(R.string.msg_chgpass_wrongoldpass), Toast.LENGTH_LONG).show();
            	} else
            	//Verificar que exista nueva
            	if(txtPassNew.getText().toString().equals("")) {
            		Toast.makeText(ChangePassActivity.this, getString(R.string.msg_chgpass_mandatory), Toast.LENGTH_LONG).show();
            	} else
            	//Verificar que coincidan nuevas contraseñas
            	if(!txtPassNew2.getText().toString().equals(txtPassNew.getText().toString())) {
            		Toast.makeText(ChangePassActivity.this, getString(R.string.msg_chgpass_notmatch), Toast.LENGTH_LONG).show();
            	} else {
                	ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                                       
                	postParameters.add(new BasicNameValuePair("txtUsuario", MainActivity.session.get("username")));
                	postParameters.add(new BasicNameValuePair("txtPassword", txtPassOld.getText().toString()));
                	postParameters.add(new BasicNameValuePair("newpass", txtPassNew.getText().toString()));
            			
            		try {
            			// replaceAll removes all whitespace, inside the text too, so a reply like
            			// " 0\n" becomes "0". The post is synchronous and its result is used at
            			// once.
            			String res = CustomHttpClient.executeHttpPost(getString(R.string.url_change_password), postParameters).toString().replaceAll("\\s+","");
            			
    					// Updating the session on success makes later old-password checks compare
    					// against the new value.
    					if(res.equals("0")) {
    						
    						//Actualiza password en variable de sesion
                			MainActivity.session.set("password",txtPassNew.getText().toString());

                			finish();
    					} else {
    						// Any non-"0" reply is taken as the server's error text and shown
    						// unchanged; the session keeps the old password.
    						Toast.makeText(ChangePassActivity.this, res.toString(), Toast.LENGTH_LONG).show();
    					}                    
                	} catch (Exception e) {
            			// Network or parsing failures show the exception text, and the session is
            			// left untouched.
            			Toast.makeText(ChangePassActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                	}
            	}
            }
        });
    }
}
