/*
 * Saves one form's answers for a PDV into the local database in the background, reading values
 * straight from the activity's widgets. save first deletes stored images for the same PDV, form
 * and category, then builds one Checkout per Form. form.id_tag serves both as the tag and as the
 * id of the view to read, and tipo decides which widget type is read and how. Finally, the stored
 * records for that PDV, form and category are replaced by the new list. Any exception becomes
 * responseString, which is shown as a toast; on success the activity is finished.
 */
package obrato.zenda3.alicorp.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import obrato.zenda3.alicorp.database.ImagesDbAdapter;
import obrato.zenda3.alicorp.database.RelevosDbAdapter;
import obrato.zenda3.alicorp.model.Checkout;
import obrato.zenda3.alicorp.model.Form;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveForm extends AsyncTask<String, String, String>{
	
	public String responseString = null; 
	public String category = null;
	
	public ProgressDialog dialog;
	
	private Context context;
	private Activity activity;
	private ArrayList<Form> forms;
	private int type;
	private int form_id;
	private int pdv_id;
	private int id_usuario;
	private int route_id;
	/**
	 * Maps each spinner position to a stored value; position 0 is treated as no selection.
	 */
	private int[] spinner_values;
	
	public SaveForm(Context c, ArrayList<Form> forms_arg, int form_id_arg, int pdv_id_arg, int id_ruta, String category_arg, int id_usuario_arg, int[] spinner_values_arg){
		context 		= c;
		activity 		= (Activity) c;
		forms			= forms_arg;
		form_id			= form_id_arg;
		pdv_id			= pdv_id_arg;
		id_usuario 		= id_usuario_arg;
		category 		= category_arg;
		spinner_values 	= spinner_values_arg;
		route_id		= id_ruta;
	}

	@Override
	protected String doInBackground(String... uri) {    
		try{
			// Failures are stored rather than rethrown, so onPostExecute can dismiss the dialog
			// and show the message.
			this.save();
		} catch (Exception e){
			e.printStackTrace();
			responseString = e.getMessage();
		}
		return responseString;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Indeterminate dialog; it is dismissed in both onPostExecute and onCancelled.
		dialog = ProgressDialog.show(context, "Guardando datos...", "Por favor espere...", true);
	}
	
	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();
		if (responseString != null){
			Toast.makeText(context, responseString, Toast.LENGTH_LONG).show();
			return;
		} else{
			// Finishing only on success keeps the form open after an error, so the user can
			// correct the input.
			Activity ac = (Activity) context;
			ac.finish();
		}
		return;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled() {
		dialog.dismiss();
	}
	
	private void save() throws Exception{
		// Borrado de imagenes asociadas al formulario actual
		ImagesDbAdapter dbimg = new ImagesDbAdapter(context);
		try{
			dbimg.open();
			// Old images are removed first because the photo fields insert theirs again below;
			// otherwise earlier rows would stay alongside the new ones.
			dbimg.deleteByPdvIdAndFormIdAndCategory(pdv_id, form_id, category);
		} catch(Exception e){
            Logger.getLogger(context.getPackageName()).log(Level.SEVERE, null, e);
            // The cause is logged, and the caller gets a user-facing message instead.
            throw new Exception("Se produjo un error al actualizar relevamientos");
        } finally{
        	dbimg.close();
        }

		// Insercion
		ArrayList<Checkout> checkouts = new ArrayList<Checkout>();
		for (Form form : forms) {
			Checkout checkout = new Checkout();
			// The stored flag is the inverse of form.inactive.
			checkout.active = !form.inactive;
			checkout.categoria = form.categoria;
			checkout.id_formulario = form_id;
			checkout.id_pdv = pdv_id;
			checkout.id_ruta = route_id;
			checkout.id_tag = form.id_tag;
			checkout.id_usuario = id_usuario;
			checkout.tipo = form.tipo;
			
			// Checkbox fields store 1.0 when checked and 0.0 otherwise.
			if (form.tipo == 3 || form.tipo == 8){
				CheckBox element 	= (CheckBox)activity.findViewById(form.id_tag);
				checkout.valor = 0.0;
				if (element.isChecked())
					checkout.valor = 1.0;
			} else if (form.tipo == 2){
				EditText element = (EditText)activity.findViewById(form.id_tag);
				// Commas become dots, so "3,5" parses as 3.5. An empty box skips the field
				// entirely, with no Checkout added, and non-numeric text makes parseDouble throw,
				// which aborts the whole save.
				String v = element.getText().toString().replace(",", ".");
				if (v.equals(""))
					continue;
				checkout.valor = Double.parseDouble(v);
			} else if (form.tipo == 5){
				// Unlike the branch above, an empty field here still adds a Checkout, just with no
				// valor set.
				EditText element = (EditText)activity.findViewById(form.id_tag);
				if (!element.getText().toString().equals("")){
					String v = element.getText().toString().replace(",", ".");
					checkout.valor = Double.parseDouble(v);
				}
			} else if (form.tipo == 1){
				EditText element = (EditText)activity.findViewById(form.id_tag);
				if (!element.getText().toString().equals(""))
					checkout.texto = element.getText().toString();
			} else if (form.tipo == 4 || form.tipo == 9){
				// For photo fields the button label is the file name. It is stored as both texto
				// and filename and is also inserted into the images table, opening and closing
				// dbimg for each photo.
				Button element = (Button)activity.findViewById(form.id_tag);
				if (!element.getText().toString().equals("")){
					checkout.texto = element.getText().toString();
					checkout.filename = element.getText().toString();
					// Agregar Foto
					try{
						dbimg.open();
						dbimg.insert(checkout.texto, checkout.filename, checkout.categoria, form_id, form.id_tag, pdv_id);
					} catch (Exception e) {
						throw e;
					} finally {
						dbimg.close();
					}
				}
			} else if (form.tipo == 6 || form.tipo == 7){
				Spinner element 	= (Spinner)activity.findViewById(form.id_tag);
				// Example: with position 2 selected and spinner_values[2] equal to 15, valor
				// becomes 15.0. Position 0, or a value of 0 or below, leaves valor unset.
				if (element.getSelectedItemPosition() > 0 && spinner_values[element.getSelectedItemPosition()] > 0)
					checkout.valor = spinner_values[element.getSelectedItemPosition()];
			}
			checkouts.add(checkout);
		}
		
		// Save
		RelevosDbAdapter dbr = new RelevosDbAdapter(context);			
		try{
			dbr.open();
			// Borrado de relevamientos asociados al formulario actual
			dbr.deleteByPdvIdAndFormIdAndCategory(pdv_id, form_id, category);
			dbr.insert(checkouts);
		} catch (Exception e) {
			throw e;
		} finally{
			dbr.close();
		}		
	}
}
