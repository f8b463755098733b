/*
 * Stores node-to-form links in the nodes_forms table and reads them back. open() must run before
 * any other call, because it sets the database handle that insert, deleteAll and fetchAll all use;
 * close() releases it. loadFromJson replaces the whole table with the pairs in a JSON array,
 * writing each one through insert.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeFormDbAdapter {

	private Context context;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	
	public static final String KEY_IDNODE = "id_node";
	public static final String KEY_IDFORM = "id_form";
	public static final String KEY_COMPLETO = "completo";
	
	public NodeFormDbAdapter(Context context) {
		this.context = context;
	}
	
	public NodeFormDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Links the given node and form. Returns the new rowId, or -1 to indicate failure.
	 * 
	 * @param id_node
	 * @param id_form
	 * @return rowId or -1 if failed
	 */
	public long insert(int id_node, int id_form) {
		// Only the two ids are written, so completo takes its column default of 0; a failed row
		// makes SQLiteDatabase.insert return -1 rather than throw.
		ContentValues initialValues = createContentValues(id_node, id_form);
		return database.insert(NodeFormDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}
	
	
	public void loadFromJson(JSONObject json) throws JSONException, Exception {
		JSONArray arr = json.getJSONArray("nodes_forms");
		
		// An empty array throws before deleteAll runs, so the links already stored are kept.
		if(arr.length()==0) throw new Exception("No hay formularios disponibles");
		
		// Inicializo los datos
		deleteAll();
		
		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);
			insert(c.getInt("node_id"), c.getInt("form_id"));
		}
	}
	
	public boolean deleteAll() {
		// Only rows whose id_node is not 0 are removed; the result is true when at least one row
		// went.
		return database.delete(NodeFormDatabaseHelper.DATABASE_TABLE, NodeFormDbAdapter.KEY_IDNODE + "<> 0", null) > 0;
	}	
	
	public Cursor fetchAll() throws SQLException {
		Cursor mCursor = database.query(true, NodeFormDatabaseHelper.DATABASE_TABLE,  
				new String[] { "*"}, 
				null, null, 
				null, null, null, null);
		
		if (mCursor != null) {
			// The cursor is left on its first row, or past the end when the table is empty; the
			// caller must close it.
			mCursor.moveToFirst();
		}
		
		return mCursor;
		
	}
	
	private ContentValues createContentValues(int id_node, int id_form) {
		ContentValues values = new ContentValues();
		values.put(KEY_IDNODE, id_node);
		values.put(KEY_IDFORM, id_form);
		return values;
	}
	
}
