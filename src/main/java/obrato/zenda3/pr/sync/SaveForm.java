/*
 * Saves one form's answers for a point of sale and category into the local relevos and images
 * tables. doInBackground first requires the GPS provider to be enabled and then calls save().
 * save() removes the old image rows and reads each Form field's current view by its id_tag to
 * build a Checkout. It inserts an image row for each attached picture, then replaces the stored
 * relevos rows with the new checkouts. A message left in responseString is shown as a toast; a
 * null one means success, and the activity is finished.
 */
package obrato.zenda3.pr.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import obrato.zenda3.pr.database.ImagesDbAdapter;
import obrato.zenda3.pr.database.RelevosDbAdapter;
import obrato.zenda3.pr.main.MainActivity;
import obrato.zenda3.pr.model.Checkout;
import obrato.zenda3.pr.model.Form;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveForm extends AsyncTask<String, String, String> {	   
	
	public String responseString = null;
	public String category = null;
	private Context context;	
	private Activity activity;
	public ProgressDialog dialog;
	private ArrayList<Form> forms;
	private int form_id;
	private int pdv_id;	
	private int route_id;
	private int id_usuario;
	private int type;
	private int[] spinner_values;
	
	/**
	 * ctx must be an Activity whose layout holds a view for each Form's id_tag; spinner_values is
	 * indexed by a spinner's selected position.
	 */
	public SaveForm(Context ctx, ArrayList<Form> forms, int form_id, int pdv_id, int id_ruta, String category, int id_usuario, int[] spinner_values) {	
		
		this.context = ctx;	
		this.activity = (Activity) ctx;
		this.forms = forms;
		this.form_id = form_id;		
		this.pdv_id = pdv_id;
		this.id_usuario = id_usuario;
		this.category = category;	
		this.spinner_values = spinner_values;
		route_id = id_ruta;
	}		

	@Override
	protected String doInBackground(String... uri) {			
		
		LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);              
		
		// With GPS off, nothing is saved and the returned message is shown as a toast.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			this.responseString = "Debe activar el GPS para poder guardar los relevamientos.";				
		}
		else {
			
			try {		
				
				this.save();
			}
			catch (Exception e) {			
				
				e.printStackTrace();			
				// The exception message becomes the toast text, and a non-null message keeps the
				// activity open.
				this.responseString = e.getMessage();
			}       
		}
		
		return this.responseString;
	}
	
	@Override
	protected void onPreExecute() {					
		
		super.onPreExecute();
		this.dialog = ProgressDialog.show(context, "Guardando datos...", "Por favor espere...", true);
	}
	
	@Override
	protected void onPostExecute(String result) {						
		
		dialog.dismiss();
			
		// This reads the field rather than result, but both hold the same value returned by
		// doInBackground.
		if (this.responseString != null) {
			
			Toast.makeText(this.context, responseString, Toast.LENGTH_LONG).show();	
		}		
		else {						
			
			Activity ac = (Activity)this.context;
			ac.finish();
		}
	}
	
	@Override
	protected void onProgressUpdate(String... values) {		
		
		super.onProgressUpdate(values);
	}		
	
	@Override
	protected void onCancelled() {		
		
		dialog.dismiss();
	}
	
	private void save() throws Exception {		
				
		ImagesDbAdapter dbimg = new ImagesDbAdapter(this.context);
		try {
			// Borro los registros de imágenes existentes (si las hubiera) para esta categoría, form_id y pdv_id
			dbimg.open();
			// Old image rows for this pdv, form and category are deleted first, so saving again
			// replaces the attached images instead of adding to them.
			dbimg.deleteByPdvIdAndFormIdAndCategory(this.pdv_id, this.form_id, this.category);
		} catch (Exception ex) {
			Logger.getLogger(this.context.getPackageName()).log(Level.SEVERE, null, ex);	
			throw new Exception("Se produjo un error al actualizar relevamientos");
		} finally {
			dbimg.close();
		}
		
		ArrayList<Checkout> checkouts = new ArrayList<Checkout>();			
		
		for (Form obj : forms) {								    							
			
			Checkout checkout = new Checkout();				
			
			checkout.active = !obj.inactive;
			checkout.categoria = obj.categoria;
			checkout.id_formulario = this.form_id;
			checkout.id_pdv = this.pdv_id;				
			checkout.id_ruta = this.route_id;
			checkout.id_tag = obj.id_tag;
			checkout.id_usuario = this.id_usuario;
			// Coordinates are copied from the session strings as they are, without parsing.
			checkout.lat = MainActivity.session.get("lat");
			checkout.lng = MainActivity.session.get("lng");
			checkout.tipo = obj.tipo;
			
			// Tipos 3 y 8: checkboxes.
			if (obj.tipo == 3 || obj.tipo == 8) {
				
				CheckBox element = (CheckBox) activity.findViewById(obj.id_tag);
				// valor defaults to 0 and becomes 1 only when the box is checked.
				checkout.valor = 0;
				
				if (element.isChecked())				 
					checkout.valor = 1;				
			}
			else {
				// Tipo 2: campo numérico obligatorio para guardar el checkout.
				if (obj.tipo == 2) {
					
					EditText element = (EditText) activity.findViewById(obj.id_tag);
					// A comma is accepted as the decimal mark, so "3,5" becomes 3.5. An empty
					// field skips the whole checkout for that field through continue. Text that is
					// not a number throws, which aborts save and shows the message.
					String v = (element.getText().toString()).replace(",", ".");
					
					if (v.equals(""))
						continue;
					
					checkout.valor = Double.parseDouble(v);
				}
				else {
					// Tipo 5: campo numérico opcional.
					if (obj.tipo == 5) {
						
						EditText element = (EditText) activity.findViewById(obj.id_tag);
						
						// An empty optional field still produces a checkout, with valor left at
						// the Checkout default.
						if (!(element.getText().toString().equals(""))) {
							
							String v = (element.getText().toString()).replace(",", ".");						
							checkout.valor = Double.parseDouble(v);
						}						
					}
					else {
						// Tipo 1: campo de texto.
						if (obj.tipo == 1) {
							
							EditText element = (EditText) activity.findViewById(obj.id_tag);
							
							if (!(element.getText().toString().equals("")))
								checkout.texto = element.getText().toString();												
						}
						else {
							// Tipos 4 y 9: imágenes.
							if (obj.tipo == 4 || obj.tipo == 9) {						
								
								// The button's text holds the attached image path. When it is not
								// empty, the path is stored as texto and inserted into the images
								// table under this field's id_tag.
								Button element = (Button) activity.findViewById(obj.id_tag);							
								new File(element.getText().toString()).getName();
								
								if (!(element.getText().toString().equals(""))) {							
								
									checkout.texto = element.getText().toString();				
									
									try {
										// Si se adjuntó una imagen, la inserto a la tabla de imágenes.								
										dbimg.open();
										// The image adapter is reopened for each picture and
										// closed in the finally block below.
										dbimg.insert(checkout.texto, null, checkout.categoria, this.form_id, obj.id_tag, this.pdv_id);									
									}
									catch(Exception e) {							
										
										throw e;										
									}	
									finally {
										
										dbimg.close(); 
									}						
								}																								
							}
							else {
								
								// Tipos 6 y 7: spinners.
								if (obj.tipo == 6 || obj.tipo == 7) {
									
									Spinner element = (Spinner) activity.findViewById(obj.id_tag);
									
									// Position 0 counts as no selection. Any other position maps
									// to spinner_values at that index, and only a positive value
									// is stored; for example, position 2 with spinner_values[2] =
									// 15 gives valor 15, while 0 leaves the default.
									if ((element.getSelectedItemPosition() > 0) && (this.spinner_values[element.getSelectedItemPosition()] > 0))
										checkout.valor = this.spinner_values[element.getSelectedItemPosition()];
								}
							}
						}
					}
				}
			}
			
			// Agrego el checkout al arreglo.
			checkouts.add(checkout);
		}	
		
		RelevosDbAdapter dbr = new RelevosDbAdapter(this.context);
		
		try {						
			// The delete and the insert run in one open session, so each save fully replaces the
			// earlier rows for this pdv, form and category.
			dbr.open();
			// Elimino los registros en la DB existentes para éste PDV, categoría y formulario.
			dbr.deleteByPdvIdAndFormIdAndCategory(this.pdv_id, this.form_id, this.category);
			// Inserto los datos del formulario a la DB.
			dbr.insert(checkouts);
		}
		catch(Exception e) {							
			
			throw e; 
		}	
		finally {
			
			dbr.close(); 
		}
	}
}
