/*
 * Mirrors a list of node–form pairs from JSON into the nodes_forms table and reads it back. open()
 * must run before any other method because it sets the database field they all use, and close()
 * releases the helper afterwards. loadFromJson replaces the table's contents through deleteAll
 * followed by one insert per array entry.
 */
package obrato.zenda3.scj.database;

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

    public NodeFormDbAdapter open() throws SQLException{
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close(){
        dbHelper.close();
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the row; completo is not written, so it
     * takes the column default of 0.
     */
    public long insert(int id_node, int id_form){
		ContentValues initialValues = createContentValues(id_node, id_form);
        return database.insert(NodeFormDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }
    
    public void loadFromJson(JSONObject json) throws JSONException, Exception{
    	JSONArray arr = json.getJSONArray("nodes_forms");
    	// An empty array throws before deleteAll runs, so the rows already stored are kept.
    	if(arr.length() == 0){
    		throw new Exception("No hay formularios disponibles");
    	}
    	deleteAll();
    	for(int i = 0; i < arr.length(); i++){
    		JSONObject c = arr.getJSONObject(i);
    		insert(c.getInt("node_id"), c.getInt("form_id"));
    	}
    }
    
    public boolean deleteAll() {
        // Returns false when nothing matched, which includes an empty table.
        int doneDelete = database.delete(NodeFormDatabaseHelper.DATABASE_TABLE, KEY_IDNODE + "<> 0", null);
        return doneDelete > 0;
    }
    
    public Cursor fetchAll() throws SQLException {
        // A distinct query, so identical node–form pairs come back as one row; the cursor is left
        // on its first row and the caller must close it.
        Cursor mCursor = database.query(true, NodeFormDatabaseHelper.DATABASE_TABLE,
                new String[] {"*"},
                null,
                null, null, null, null, null);
        if (mCursor != null) {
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
