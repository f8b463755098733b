/*
 * Wipes the app's local data through DbCleaner on a background thread and swaps the activity's
 * status panels to match. The constructor looks up the loading, error and success views and shows
 * the loading panel at once. onPreExecute then sets the loading text. onPostExecute hides the
 * loading panel and shows the success message, while onCancelled shows the error panel instead.
 */
package obrato.zenda3.pr.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import obrato.zenda3.pr.database.DbCleaner;
import obrato.zenda3.pr.main.R;

public class Clear extends AsyncTask<String, String, String> {	   
	
	public String responseString = null;
	private Context context;
	private LinearLayout loadingField;
	private LinearLayout errorField;
	private LinearLayout successField;
	private TextView loadingText;
	private TextView errorText;
	private TextView successText;
	private Activity activity;
	
	public Clear(Context ctx) {	
		
		this.context = ctx;	
		// The context must be an Activity, because every view is found through it; any other
		// Context fails this cast before the task can run.
		this.activity = (Activity) ctx;
		this.loadingField = (LinearLayout) activity.findViewById(R.id.loadingField);
		this.loadingField.setVisibility(LinearLayout.VISIBLE);
		this.loadingText = (TextView) activity.findViewById(R.id.loadingText);
		this.errorText = (TextView) activity.findViewById(R.id.errorText);
		this.errorField = (LinearLayout) activity.findViewById(R.id.errorField);
		this.successText = (TextView) activity.findViewById(R.id.successText);
		this.successField = (LinearLayout) activity.findViewById(R.id.successField);
	}		

	@Override
	protected String doInBackground(String...node_id) {			
		
		// Runs off the UI thread. The value returned is responseString, which this class never
		// assigns, so the success display in onPostExecute does not depend on the result.
		DbCleaner.clean(this.context);
		
		return this.responseString;
	}
		
	@Override
	protected void onPreExecute() {	
		
		super.onPreExecute();
		this.loadingText.setText("Borrando datos...");
	}
	
	@Override
	protected void onPostExecute(String result) {						
		
		this.loadingField.setVisibility(LinearLayout.GONE);
		this.successField.setVisibility(LinearLayout.VISIBLE);
		this.successText.setText("Todos los datos han sido borrados");			
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		
		super.onProgressUpdate(values);
	}		
	
	@Override
	protected void onCancelled() {		
		
		this.loadingField.setVisibility(LinearLayout.GONE);
		this.errorField.setVisibility(LinearLayout.VISIBLE);
		this.errorText.setText("No se ha podido completar la operación. Intente nuevamente.");
	}	
}
