/*
 * Wipes the app's local data through DbCleaner on a background thread while the hosting Activity
 * shows its loading panel, then swaps in the success panel. The constructor must receive an
 * Activity whose layout holds loadingField, loadingText, errorField, errorText, successField and
 * successText. It looks these up and shows the loading panel before execute is called.
 * onPostExecute ignores its result and always shows the success message.
 */
package obrato.zenda3.scj.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.scj.main.R;
import obrato.zenda3.scj.database.DbCleaner;

public class Clear extends AsyncTask<String, String, String> {

	public String 		responseString = null;
	private Context 	context;
    private Activity    activity;

    private LinearLayout    loadingField;
    private TextView        loadingText, errorText, successText;
    private LinearLayout    errorField, successField;

	public Clear(Context c) {
		context = c;
        activity = (Activity)c;

        // estado de carga
        loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
        loadingField.setVisibility(View.VISIBLE);
        loadingText = (TextView) activity.findViewById(R.id.loadingText);

        // estado de error
        errorText = (TextView) activity.findViewById(R.id.errorText);
        errorField = (LinearLayout) activity.findViewById(R.id.errorField);

        // estado de éxito
        successText = (TextView) activity.findViewById(R.id.successText);
        successField = (LinearLayout) activity.findViewById(R.id.successField); // boton de logout
	}

	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
    }

	protected String doInBackground(String... uri) {
		DbCleaner.clean(this.context);
		return responseString;
	}

	protected void onPreExecute() {
		super.onPreExecute();
        loadingText.setText("Borrando datos...");
	}

	protected void onPostExecute(String result) {
        // hide loading
        loadingField.setVisibility(View.GONE);

        // show success
        successField.setVisibility(View.VISIBLE);
        successText.setText("Todos los datos han sido borrados");
	}
	
	/**
	 * Reached only when the task is cancelled: it replaces the loading panel with a generic retry
	 * message in the error panel.
	 */
	protected void onCancelled() {
        loadingField.setVisibility(View.GONE);
        // mostrar error
        errorField.setVisibility(View.VISIBLE);
        errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
    }

}
