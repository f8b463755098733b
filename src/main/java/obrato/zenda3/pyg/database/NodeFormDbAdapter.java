/*
 * Replaces and reads the node-to-form links in nodes_forms. open() must run first, since every
 * other method uses the database it sets. loadFromJson clears the table through deleteAll, then
 * refills it entry by entry through insert, which builds its values with createContentValues.
 * fetchAll hands back a cursor over the stored links, and the caller must close it.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeFormDbAdapter {
	public static final String KEY_IDNODE = "id_node";
	public static final String KEY_IDFORM = "id_form";
	public static final String KEY_COMPLETO = "completo";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private Context context;
	
	public NodeFormDbAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Builds a new helper on each call; calling close() before open() fails with a
	 * NullPointerException on dbHelper.
	 */
	public NodeFormDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		
		return this;
	}
	public void close() {
		dbHelper.close();
	}
	
	public long insert(int id_node, int id_form) {
		ContentValues initialValues = createContentValues(id_node, id_form);

		return database.insert(NodeFormDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Checks for an empty array before deleting, so an empty reply throws and leaves the stored
	 * links untouched. A missing key or a non-integer id throws JSONException partway through,
	 * after the delete and any earlier inserts.
	 */
	public void loadFromJson(JSONObject json) throws JSONException, Exception {
		JSONObject c;
		JSONArray arr = json.getJSONArray("nodes_forms");

		if (arr.length() == 0) {
			throw new Exception("No hay formularios disponibles");
		}

		deleteAll();
		for (int i = 0; i < arr.length(); i++) {
			c = arr.getJSONObject(i);
			insert(c.getInt("node_id"), c.getInt("form_id"));
		}
	}
	
    public boolean deleteAll() {
        // Deletes only rows whose id_node is not 0, and returns true when at least one row was
        // removed.
        return database.delete(NodeFormDatabaseHelper.DATABASE_TABLE, KEY_IDNODE + "<> 0", null) > 0;
    }
    
    public Cursor fetchAll() throws SQLException {
        Cursor mCursor = database.query(true, NodeFormDatabaseHelper.DATABASE_TABLE, new String[] {
        		"*"}, 
        		null, null, null, null, null, null);
        		
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }

	/**
	 * Leaves completo out, so each inserted link takes its default of 0.
	 */
	private ContentValues createContentValues(int id_node, int id_form) {
		ContentValues values = new ContentValues();

		values.put(KEY_IDNODE, id_node);
		values.put(KEY_IDFORM, id_form);
		
		return values;
	}
	
}
