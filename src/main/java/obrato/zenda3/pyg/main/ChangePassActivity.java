/*
 * Lets the signed-in user change the password. The old entry is checked against the password held
 * in MainActivity.session, and the new one must be non-empty and typed the same twice. Only then
 * is a POST sent with the user name, the old password and the new password to the address in
 * R.string.url_change_password. A reply of "0" counts as success: the session password is replaced
 * and the screen closes. Any other reply text is shown as a toast and the screen stays open.
 */
package obrato.zenda3.pyg.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>Cambio de password.
 * <li>Visualizacion y funcionamiento de vista en layout (change_pass.xml).
 */
public class ChangePassActivity extends Activity{

    /** EditText correspondiente al viejo password. */
    public EditText txtPassOld;

    /** EditText correspondiente al nuevo password. */
    public EditText txtPassNew;

    /** EditText correspondiente a comprobacion de nuevo password. */
    public EditText txtPassNew2;

    /** Boton Reset. Cancela operacion. */
    public Button btnReset;

    /** Boton Login. Envia solicitud de cambio de password. */
    public Button btnLogin;

    /**
     * Valida los campos y envia la solicitud de cambio de password.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pass);

        txtPassOld = (EditText) findViewById(R.id.txtPassOld);
        txtPassNew = (EditText) findViewById(R.id.txtPassNew);
        txtPassNew2 = (EditText) findViewById(R.id.txtPassNew2);
        btnReset = (Button) findViewById(R.id.btnReset);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        // Reset only closes the screen; nothing is checked, sent or stored.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in this order and only the first failing one is reported, so a
                // wrong old password hides an empty or mismatched new one. Example: old wrong and
                // new fields empty shows only msg_chgpass_wrongoldpass.
                if( !txtPassOld.getText().toString().equals( MainActivity.session.get("password") ) ) {
                    Toast.makeText(ChangePassActivity.this, getString(R.string.msg_chgpass_wrongoldpass), Toast.LENGTH_LONG).show();
                }
                else if( txtPassNew.getText().toString().equals("") ) {
                    Toast.makeText(ChangePassActivity.this, getString(R.string.msg_chgpass_mandatory), Toast.LENGTH_LONG).show();
                }
                else if( !txtPassNew2.getText().toString().equals(txtPassNew.getText().toString())) {
                    Toast.makeText(ChangePassActivity.this, getString(R.string.msg_chgpass_notmatch), Toast.LENGTH_LONG).show();
                }
                else {
                    // These form field names (txtUsuario, txtPassword, newpass) are the parameters
                    // the request carries; the user name comes from the session, not from a field
                    // on this screen.
                    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    postParameters.add(new BasicNameValuePair("txtUsuario", MainActivity.session.get("username") ));
                    postParameters.add(new BasicNameValuePair("txtPassword", txtPassOld.getText().toString()));
                    postParameters.add(new BasicNameValuePair("newpass", txtPassNew.getText().toString()));

                    try {
                        // The reply is turned into text and every whitespace run is removed before
                        // the comparison, so a reply of "0" followed by a line break still counts
                        // as success.
                        String res = CustomHttpClient.executeHttpPost( getString(R.string.url_change_password), postParameters).toString().replaceAll("\\s+","");
                        if( res.equals("0") ) {
                            // Storing the new password in the session lets the next change on this
                            // screen compare against it as the old password.
                            MainActivity.session.set("password", txtPassNew.getText().toString());
                            finish();
                        }
                        else {
                            Toast.makeText(ChangePassActivity.this, res, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        // A request or reply failure shows the exception text; the session keeps
                        // the old password and the screen stays open.
                        Toast.makeText(ChangePassActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
