/*
 * Lets the user change the password. The typed old password is checked against the one held in the
 * session, and the new one must be non-empty and typed twice the same. The three values are then
 * posted to the change-password URL. A whitespace-stripped response of "0" means success: the
 * session password is replaced and the screen closes. Any other response text, or an exception's
 * text, is shown in a toast.
 */
package obrato.zenda3.pr.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import obrato.zenda3.pr.user.SessionManager;

public class ChangePassActivity extends Activity {
	public Button btnReset;
	public Button btnLogin;
	public EditText txtPassOld;
	public EditText txtPassNew;
	public EditText txtPassNew2;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared session is created here when absent, so the get and set calls in the click
		// handler have an instance.
		if(MainActivity.session == null)
			MainActivity.session = new SessionManager(this);
		
		setContentView(R.layout.change_pass);
		
		txtPassOld=(EditText)findViewById(R.id.txtPassOld);
        txtPassNew=(EditText)findViewById(R.id.txtPassNew);
        txtPassNew2=(EditText)findViewById(R.id.txtPassNew2);
        btnReset=(Button)findViewById(R.id.btnReset);
        btnLogin=(Button)findViewById(R.id.btnLogin);
        
        btnReset.setOnClickListener(new View.OnClickListener(){
        	// This button only closes the screen, without sending anything.
        	public void onClick(View v){ finish(); }
        });
        
        btnLogin.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// The checks run in this order and stop at the first failure, so a wrong old
        		// password is reported before an empty or mismatched new one.
        		if(!txtPassOld.getText().toString().equals(MainActivity.session.get("password"))){
        			Toast.makeText(ChangePassActivity.this, getString(R.string.msg_chgpass_wrongoldpass), Toast.LENGTH_LONG).show();
        		}else if(txtPassNew.getText().toString().equals("")){
        			Toast.makeText(ChangePassActivity.this, getString(R.string.msg_chgpass_mandatory), Toast.LENGTH_LONG).show();        			
        		}else if(!txtPassNew2.getText().toString().equals(txtPassNew.getText().toString())){
        			Toast.makeText(ChangePassActivity.this, getString(R.string.msg_chgpass_notmatch), Toast.LENGTH_LONG).show();
        		}else{
					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("txtUsuario", MainActivity.session.get("username")));
					postParameters.add(new BasicNameValuePair("txtPassword", txtPassOld.getText().toString()));
					postParameters.add(new BasicNameValuePair("newpass", txtPassNew.getText().toString()));
					   
					String res=null;
					try{
						res=CustomHttpClient.executeHttpPost(getString(R.string.url_change_password), postParameters).toString();
						// Removing all whitespace, including trailing newlines, lets a body such
						// as "0\n" compare equal to "0".
						res=res.replaceAll("\\s+","");
							
						if(res.equals("0")){
							/*Se cambió el password*/
							MainActivity.session.set("password", txtPassNew.getText().toString());
							finish();
						}else{
							Toast.makeText(ChangePassActivity.this, res.toString(), Toast.LENGTH_LONG).show();
						}
					}catch(Exception e){
						Toast.makeText(ChangePassActivity.this, e.toString(), Toast.LENGTH_LONG).show();
					}
        		}
        	}
        });		
	}
}
