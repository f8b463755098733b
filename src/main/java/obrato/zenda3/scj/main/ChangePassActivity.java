/*
 * Lets the logged-in user change their password. The session is created if missing, because the
 * submit handler reads username and password from MainActivity.session. Submit checks three things
 * in order: the old password matches the session copy, the new one is non-empty, and the
 * confirmation matches. The first failing check shows its toast and stops. Otherwise it posts
 * username, old and new password to the configured URL. A reply of "0" stores the new password in
 * the session and closes the screen; any other reply or exception text is shown as a toast.
 */
package obrato.zenda3.scj.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import obrato.zenda3.scj.user.SessionManager;

public class ChangePassActivity extends Activity {
	
	public Button btnLogin, btnReset;
	public EditText txtPassOld, txtPassNew, txtPassNew2;
	
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        if(MainActivity.session == null)
            MainActivity.session = new SessionManager(this);
        setContentView(R.layout.change_pass);
        
        txtPassOld		= (EditText)findViewById(R.id.txtPassOld);
        txtPassNew		= (EditText)findViewById(R.id.txtPassNew);
        txtPassNew2		= (EditText)findViewById(R.id.txtPassNew2);
        
        btnReset		= (Button)findViewById(R.id.btnReset);
        btnLogin 		= (Button)findViewById(R.id.btnLogin);
   
        btnReset.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
        		// Reset only closes the screen; nothing is sent or stored.
        		finish();
            }
        });            
        
        btnLogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	//check old pass
            	if(!txtPassOld.getText().toString().equals(MainActivity.session.get("password"))){
            		
            		Toast.makeText(ChangePassActivity.this, getString(R.string.msg_chgpass_wrongoldpass), 
		            		Toast.LENGTH_LONG).show();	
            		
            	}else if(txtPassNew.getText().toString().equals("")){
            		
            		Toast.makeText(ChangePassActivity.this, getString(R.string.msg_chgpass_mandatory), 
            				Toast.LENGTH_LONG).show();
            		
            	}else if(!txtPassNew2.getText().toString().equals(txtPassNew.getText().toString())){
            		
            		Toast.makeText(ChangePassActivity.this, getString(R.string.msg_chgpass_notmatch), 
            				Toast.LENGTH_LONG).show();
            		
            	}else{
            		//http post
    		        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
    		        
    		        // Form field names the server reads; the old password is sent again so the
    		        // server can verify it too.
    		        postParameters.add(new BasicNameValuePair("txtUsuario", MainActivity.session.get("username")));
    		        postParameters.add(new BasicNameValuePair("txtPassword", txtPassOld.getText().toString()));
    		        postParameters.add(new BasicNameValuePair("newpass", txtPassNew.getText().toString()));
    		        
    		        String res= "";
    		        try {
    		            //call to url and get back response code
    		        	res = CustomHttpClient.executeHttpPost(getString(R.string.url_change_password), postParameters).toString();
    		            // All whitespace is stripped so a reply such as "0\n" still counts as
    		            // success.
    		            res = res.replaceAll("\\s+","");

    		            if(res.equals("0")){
    		            	//update password in session (use to loggin)
    		            	MainActivity.session.set("password", txtPassNew.getText().toString());
	            			finish();
    		            	
    		            } else
    		            	Toast.makeText(ChangePassActivity.this, res.toString(), Toast.LENGTH_LONG).show();
    		            
    		        } catch (Exception e) {
    		        	Toast.makeText(ChangePassActivity.this, e.toString(), Toast.LENGTH_LONG).show();
    		        }
            	}//else (then)
            	
            }//onClick
            
        });       
    }
}
