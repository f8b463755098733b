/*
 * Keeps node-to-form links in the nodes_forms table through a DatabaseHelper opened for writing.
 * open() must run before any other call, because it sets the database handle that every query
 * uses; close() then releases the helper. loadFromJson replaces the whole table with the array
 * stored under the table's name in the server JSON. fetchAll hands back a cursor already moved to
 * its first row.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeFormDbAdapter {
	
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	
	public static final String KEY_IDNODE = "id_node";
	public static final String KEY_IDFORM = "id_form";
	public static final String KEY_COMPLETO = "completo";
	
    private Context context = null;
    
    public NodeFormDbAdapter(Context context){
        this.context = context;
    }
    
    public NodeFormDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close(){
        dbHelper.close();
    }
    
    public long insert(int id_node, int id_form){
    	
    	ContentValues initialValues = createContentValues(id_node, id_form);

        return database.insert(NodeFormDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }
    
    public void loadFromJson(JSONObject obj) throws JSONException, Exception{
    	
    	JSONArray arr = obj.getJSONArray( NodeFormDatabaseHelper.DATABASE_TABLE);
    	
    	// Checked before deleteAll, so an empty array throws ("no forms available") and leaves the
    	// stored links untouched.
    	if (arr.length() == 0){
    		throw new Exception("No hay formularios disponibles");
    	}
    	this.deleteAll();
    	
    	for (int i =0; i < arr.length(); ++i){
    		
    		JSONObject c = arr.getJSONObject(i);
    		
    		// The JSON keys node_id and form_id feed the columns id_node and id_form; completo is
    		// not written, so each new row starts at its default 0.
    		this.insert(
    				c.getInt("node_id"),
    				c.getInt("form_id"));
    	}
    }
    
    public boolean deleteAll(){
    	// Removes every row whose id_node is not 0 and returns true only when at least one row
    	// went.
    	return database.delete(NodeFormDatabaseHelper.DATABASE_TABLE, KEY_IDNODE + "<> 0", null) > 0;
    }

    
    
    public Cursor fetchAll() throws SQLException{
        Cursor mCursor = database.query(true, NodeFormDatabaseHelper.DATABASE_TABLE
                , new String[] {"*"}, null, null, null, null, null, null);

        // On an empty result moveToFirst returns false and the cursor stays before the first row,
        // so callers still check its count; the caller closes it.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    private ContentValues createContentValues(int id_node, int id_form){
        ContentValues values = new ContentValues();

        values.put(KEY_IDNODE, id_node);
        values.put(KEY_IDFORM, id_form);

        return values;
    }
}
