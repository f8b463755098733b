/*
 * Wipes the app's stored data through DbCleaner.clean on a background thread while the activity
 * shows progress. The constructor needs an Activity whose layout has the loading, error and
 * success views, and it makes the loading panel visible immediately. onPreExecute sets the loading
 * message, and onPostExecute hides the panel and shows the success panel. The error panel appears
 * only through onCancelled.
 */
package obrato.zenda3.alicorp.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.alicorp.database.DbCleaner;
import obrato.zenda3.alicorp.main.R;

public class Clear extends AsyncTask<String, String, String>{

	public String responseString = null; 
	
	private Context context;
	private Activity activity;
	private LinearLayout loadingField;
	private TextView loadingText;
	private TextView errorText;
	private LinearLayout errorField;
    private TextView successText;
    private LinearLayout successField;
	
	public Clear(Context c){
		context = c;
		// The cast requires c to be an Activity; every view below is looked up in its layout.
		activity = (Activity) c;
		loadingField	= (LinearLayout) activity.findViewById(R.id.loadingField);
		loadingField.setVisibility(View.VISIBLE);
		loadingText 	= (TextView) activity.findViewById(R.id.loadingText);
		errorText 		= (TextView) activity.findViewById(R.id.errorText);
		errorField 		= (LinearLayout) activity.findViewById(R.id.errorField);
		successText 	= (TextView) activity.findViewById(R.id.successText);
		successField 	= (LinearLayout) activity.findViewById(R.id.successField);
	}

	@Override
	protected String doInBackground(String... uri) {    
		DbCleaner.clean(context);
		// responseString is never changed, and onPostExecute does not read the result, so success
		// is shown whenever clean returns.
		return responseString;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingText.setText("Borrando datos...");
	}
	
	@Override
	protected void onPostExecute(String result) {
		loadingField.setVisibility(View.GONE);
        successField.setVisibility(View.VISIBLE);
        successText.setText("Todos los datos han sido borrados");
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onCancelled() {
		// Hides the loading panel and shows a retry message in the error panel.
		loadingField.setVisibility(View.GONE);
		errorField.setVisibility(View.VISIBLE);
		errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
	}

}
