/*
 * Saves the answers of an on-screen form for one point of sale, form and category into the local
 * database, then closes the Activity. save runs in the background. It first deletes the image
 * records for that pdv, form and category. It then walks the Form list, reads each answer from the
 * view whose id is the field's id_tag, builds one Checkout per field and records image rows along
 * the way. Finally it replaces the stored relevos for the same key with the new list. Any error
 * message ends in a toast, and the Activity stays open.
 */
package obrato.zenda3.scj.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import obrato.zenda3.scj.database.ImagesDbAdapter;
import obrato.zenda3.scj.database.RelevosDbAdapter;
import obrato.zenda3.scj.model.Checkout;
import obrato.zenda3.scj.model.Form;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveForm extends AsyncTask<String, String, String> {
	
	private Context 				    context;
	private Activity 			        activity;
	private ArrayList<Form> 	        forms;
	private int 				        form_id, pdv_id, route_id, id_usuario;

	public ProgressDialog 		        dialog;
	public String 				        responseString = null;
	public String				        category = null;
	
	/**
	 * Values indexed by spinner position. Position 0 is treated as the unset default and is never
	 * read.
	 */
	private int                         spinner_values[];
	private int				            type;
	
	/**
	 * The context must be the Activity that holds the form's input views, because save finds them
	 * by id_tag through it. id_ruta is stored as route_id.
	 */
	public SaveForm(Context c, ArrayList<Form> forms, int form_id, int pdv_id, int id_ruta, String category, int id_usuario, int[] spinner_values) {

		this.context 		= c;
		this.activity 	    = (Activity)c;
		this.forms 		    = forms;
		this.form_id 	    = form_id;
		this.pdv_id 	    = pdv_id;
        this.id_usuario     = id_usuario;
		this.category 	    = category;
		this.spinner_values	= spinner_values;
		this.route_id		= id_ruta;

	}

    protected String doInBackground(String... uri) {
		try {
            this.save();
		} catch(Exception error) {
			error.printStackTrace();
    		// A non-null message keeps the Activity open in onPostExecute. It is either the
    		// generic update message from save or whatever the failing call threw.
    		this.responseString = error.getMessage();
		}
		
		return this.responseString;
	}

	protected void onPreExecute() {
		super.onPreExecute();
        this.dialog = ProgressDialog.show(context, "Guardando datos...", "Por favor espere...", true);
	}

	/**
	 * The result argument is ignored; the responseString field alone decides between showing a
	 * toast and calling finish.
	 */
	protected void onPostExecute(String result) {
        this.dialog.dismiss();
		if (this.responseString != null) {
    		Toast.makeText(this.context, this.responseString, Toast.LENGTH_LONG).show();
		} else {
			Activity ac = (Activity)this.context;
			ac.finish();
		}
	}

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onCancelled() {
        this.dialog.dismiss();
    }

    private void save() throws Exception {
        // 1. clear previous images in db
        ImagesDbAdapter dbimg = new ImagesDbAdapter(this.context);
        try {
            dbimg.open();
            // Runs before any checkouts are built, so images the user removed do not linger;
            // images still named on buttons are inserted again below. A failure here is replaced
            // by a generic message and stops the save before any relevos are touched.
            dbimg.deleteByPdvIdAndFormIdAndCategory(pdv_id, form_id, category);
        } catch (Exception e) {
            Logger.getLogger(this.context.getPackageName()).log(Level.SEVERE, null, e);
            throw new Exception("Se produjo un error al actualizar relevamientos");
        } finally {
            dbimg.close();
        }

        ArrayList<Checkout> checkouts = new ArrayList<Checkout>();
        for (Form obj : this.forms) {
            // 2. create checkout object
            Checkout checkout = new Checkout();
            checkout.active = !obj.inactive;
            checkout.categoria = obj.categoria;
            checkout.id_formulario = this.form_id;
            checkout.id_pdv = this.pdv_id;
		    checkout.id_ruta = this.route_id;
            checkout.id_tag = obj.id_tag;
		    checkout.id_usuario = this.id_usuario;
            checkout.tipo = obj.tipo;
            // Types 3 and 8 are checkboxes, stored as 1 when checked and 0 otherwise.
            if (obj.tipo == 3 || obj.tipo == 8) {
                CheckBox element = (CheckBox) this.activity.findViewById(obj.id_tag);
                checkout.valor = 0;
                if (element.isChecked()) {
                    checkout.valor = 1;
                }
            } else if (obj.tipo == 2) {
                // set the value into the checkout; skip when empty
                EditText element = (EditText) this.activity.findViewById(obj.id_tag);
                // Commas become dots, so "2,5" parses as 2.5. Text that is not a number makes
                // parseDouble throw, which aborts the whole save.
                String v = element.getText().toString().replace(",", ".");
                if (v.equals("")) {
                    // An empty type 2 field is left out of the list entirely. Its old stored row
                    // is therefore removed by the delete below and not replaced.
                    continue;
                }
                checkout.valor = Double.parseDouble(v);
            } else if (obj.tipo == 5) {
                // set the value into the checkout; keep the row when empty
                EditText element = (EditText) this.activity.findViewById(obj.id_tag);
                if (!element.getText().toString().equals("")) {
                    String v = element.getText().toString().replace(",", ".");
                    checkout.valor = Double.parseDouble(v);
                }
            } else if (obj.tipo == 1) {
                // Type 1 is free text stored in texto. When the text is empty, texto stays unset
                // but the row is still saved.
                EditText element = (EditText) this.activity.findViewById(obj.id_tag);
                if (!element.getText().toString().equals("")) {
                    checkout.texto = element.getText().toString();
                }
            } else if (obj.tipo == 4 || obj.tipo == 9) {
                // save name into image
                Button element = (Button) this.activity.findViewById(obj.id_tag);
                // The button label carries the image file name and is used as both texto and
                // filename. An empty label means no image, so no image row is written.
                if (!element.getText().toString().equals("")) {
                    checkout.texto = element.getText().toString();
                    checkout.filename = element.getText().toString();

                    // add to db
                    try {
                        // The adapter is opened and closed again for each image, because it was
                        // closed after the earlier delete.
                        dbimg.open();
                        dbimg.insert(checkout.texto, checkout.filename, checkout.categoria, this.form_id, obj.id_tag, pdv_id);
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        dbimg.close();
                    }
                }
            } else if (obj.tipo == 6 || obj.tipo == 7) {
                // get position in array
                Spinner element = (Spinner) this.activity.findViewById(obj.id_tag);
                // if position not default - pick value
                if (element.getSelectedItemPosition() > 0 && this.spinner_values[element.getSelectedItemPosition()] > 0) {
                    checkout.valor = this.spinner_values[element.getSelectedItemPosition()];
                }
            }

            // add checkout to array
            checkouts.add(checkout);
        }

        // save array of checkouts into db
        RelevosDbAdapter dbr = new RelevosDbAdapter(this.context);
        try {
            // open conn
            dbr.open();

            // delete all rows for this form_id & node_id & category
            dbr.deleteByPdvIdAndFormIdAndCategory(pdv_id, form_id, category);

            // insert new
            dbr.insert(checkouts);
        } catch(Exception e) {
            throw e;
        } finally {
            dbr.close();
        }
    }
    
}
