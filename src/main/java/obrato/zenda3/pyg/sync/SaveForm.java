/*
 * Turns the current values of a form's widgets into Checkout rows and saves them locally for one
 * PDV, form and category. Saved images for that key are deleted first, then image rows are
 * reinserted for every photo button that has text, and finally existing relevos rows are replaced
 * with the new list. A progress dialog stays up for the whole save; on success the hosting
 * Activity is finished, and on failure the error message is shown as a toast.
 */
package obrato.zenda3.pyg.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import obrato.zenda3.pyg.database.ImagesDbAdapter;
import obrato.zenda3.pyg.database.RelevosDbAdapter;
import obrato.zenda3.pyg.model.Checkout;
import obrato.zenda3.pyg.model.Form;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveForm extends AsyncTask<String, String, String> {

    public String responseString = null;
    public String category = null;
    public ProgressDialog dialog;
    private Context context;
    private Activity activity;
    private ArrayList<Form> forms;
    private int form_id, pdv_id, id_usuario, type;
	private int route_id;
	/**
	 * Maps a spinner position to its stored value; index 0 is treated as "nothing selected".
	 */
	private int[] spinner_values;

    /**
     * The context must be the Activity that holds the form widgets, because save reads every
     * widget by the id_tag of its Form.
     */
    public SaveForm(Context c, ArrayList<Form> forms, int form_id, int pdv_id, int id_ruta,String category, int id_usuario,int[] spinner_values) {
        this.context=c;
        activity = (Activity) context;
		this.forms=forms;
		this.form_id = form_id;
		this.pdv_id = pdv_id;
		this.id_usuario = id_usuario;
		this.category = category;
		this.spinner_values=spinner_values;
		this.route_id = id_ruta;
    }

    /**
     * Any exception, including a NumberFormatException from parsing a numeric field, becomes
     * responseString and blocks the Activity from closing.
     */
    protected String doInBackground(String... uri) {
        try {
            save();
        } catch (Exception e) {
			e.printStackTrace();
            responseString = e.getMessage();
        }
        return responseString;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(context, "Guardando datos...","Por favor espere...", true);
    }

    @Override
    protected void onPostExecute(String result) {
        dialog.dismiss();
        // A non-null responseString marks a failed save, so the user stays on the form.
        if (responseString != null) {
            Toast.makeText(context, (responseString), Toast.LENGTH_LONG).show();
        } else {
			Activity ac = (Activity) context;
			ac.finish();
        }
    }

    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onCancelled() {
        dialog.dismiss();
    }
    private void save() throws Exception {
		ImagesDbAdapter dbimg = new ImagesDbAdapter(context);
		try {
			dbimg.open();
			// Clears the previous images for this PDV, form and category so that photo rows
			// reinserted below do not duplicate earlier ones.
			dbimg.deleteByPdvIdAndFormIdAndCategory(pdv_id, form_id, category);
		} catch (Exception e) {
			Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
			throw new Exception("Se produjo un error al actualizar relevamientos");
		} finally{
			dbimg.close();
		}
		ArrayList<Checkout> checkouts = new ArrayList<Checkout>();
		for(Form obj: forms){
			Checkout checkout = new Checkout();
			checkout.active=!obj.inactive;
			checkout.categoria = obj.categoria;
			checkout.id_formulario = form_id;
			checkout.id_pdv = pdv_id;
			checkout.id_ruta = route_id;
			checkout.id_tag = obj.id_tag;
			checkout.id_usuario = id_usuario;
			checkout.tipo = obj.tipo;
			// Types 3 and 8 are checkboxes, stored as valor 1 when checked and 0 when not.
			if(obj.tipo==3 || obj.tipo==8){
				CheckBox element = (CheckBox) activity.findViewById(obj.id_tag);
				checkout.valor = 0;
				if(element.isChecked()){
					checkout.valor=1;
				}
			}else if(obj.tipo==2){
				EditText element = (EditText) activity.findViewById(obj.id_tag);
				// Commas become dots so a decimal such as "3,5" parses as 3.5; an empty type 2
				// field produces no Checkout at all.
				String v = element.getText().toString().replace(",",".");
				if(v.equals("")){
					continue;
				}else{
					checkout.valor = Double.parseDouble(v);
				}
			}else if(obj.tipo==5){
				EditText element = (EditText) activity.findViewById(obj.id_tag);
				if(!element.getText().toString().equals("")){
					String v = element.getText().toString().replace(",",".");
					checkout.valor = Double.parseDouble(v);
				}
			}else if(obj.tipo==1){
				EditText element = (EditText) activity.findViewById(obj.id_tag);
				if(!element.getText().toString().equals("")){
					checkout.texto = element.getText().toString();
				}
			}else if(obj.tipo==4 || obj.tipo==9){
				Button element = (Button) activity.findViewById(obj.id_tag);
				if(!element.getText().toString().equals("")) {
					checkout.texto = element.getText().toString();
					checkout.filename = element.getText().toString();
					try {
						dbimg.open();
						dbimg.insert(checkout.texto, checkout.filename, checkout.categoria, form_id, obj.id_tag, pdv_id);
					} catch (Exception e) {
						throw e;
					}finally {
						dbimg.close();
					}
				}
			}else if(obj.tipo==6 || obj.tipo == 7){
				Spinner element = (Spinner) activity.findViewById(obj.id_tag);
				// Example: selected position 2 with spinner_values[2] = 15 stores valor 15;
				// position 0 or a non-positive mapped value leaves valor unset.
				if(element.getSelectedItemPosition()>0 && spinner_values[element.getSelectedItemPosition()]>0){
					checkout.valor = spinner_values[element.getSelectedItemPosition()];
				}
			}
			checkouts.add(checkout);
		}
		RelevosDbAdapter dbr = new RelevosDbAdapter(context);
		try{
			dbr.open();
			// Deletes then inserts, so saving the same form again replaces the old rows instead of
			// adding to them.
			dbr.deleteByPdvIdAndFormIdAndCategory(pdv_id,form_id,category);
			dbr.insert(checkouts);
		} catch (Exception e) {
			throw e;
		}finally {
			dbr.close();
		}
	}
}
