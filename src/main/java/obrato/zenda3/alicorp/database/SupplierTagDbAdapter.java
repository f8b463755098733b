/*
 * Wraps the suppliers_tags table with insert, update, delete and query calls on a database opened
 * through DatabaseHelper. open must be called first, because it sets the database field every
 * other method uses, and close releases the helper. loadFromJson replaces the table's contents
 * with rows read from a JSON array, and every write builds its column values through
 * createContentValues.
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

public class SupplierTagDbAdapter {
	//Tabla suppliers_tags
	public static final String KEY_ROWID="_id", KEY_ID="id",KEY_REFERENCIAID="referencia_id",KEY_NAME="name";
	private Context context = null;             
    private SQLiteDatabase database;                
    private DatabaseHelper dbHelper;
    
	public SupplierTagDbAdapter(Context context) {
		this.context = context;
    }
    public SupplierTagDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }    
    public void close() {
        dbHelper.close();
    }   
    public long insert(String id, String referencia_id, String name) {
    	// Passing rowId 0 keeps _id out of the values, so this call does not set it;
    	// SQLiteDatabase.insert returns the new row id, or -1 on failure.
    	ContentValues initialValues = createContentValues(0,id, referencia_id, name);
    	return database.insert("suppliers_tags", null, initialValues);
    }
    /**
     * A rowId above 0 is written as _id; zero or a negative value behaves like the other insert.
     */
    public long insert(String id, String referencia_id, String name,long rowId) {
    	ContentValues initialValues = createContentValues(rowId,id, referencia_id, name);
    	return database.insert("suppliers_tags", null, initialValues);
    }
    public boolean update(long rowId, String id, String referencia_id, String name) {
        ContentValues updateValues = createContentValues(rowId,id, referencia_id, name); 
        // True only if at least one row with this _id changed; id, referencia_id and name are all
        // overwritten, even with null.
        return database.update("suppliers_tags", updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }
    public void loadFromJson(JSONObject json) throws JSONException {
        // A missing suppliers_tags key throws here, before deleteAll runs, so the table is left
        // unchanged.
        JSONArray arr = json.getJSONArray("suppliers_tags");
        // No transaction wraps the delete and the inserts, so a bad element later in the array
        // leaves the table cleared and only partly refilled.
        deleteAll();
        
        for (int i = 0; i < arr.length(); i++) {
            JSONObject c = arr.getJSONObject(i);
            // supplier_id is stored as id and tag_id as referencia_id; getString throws if any of
            // the three keys is absent.
            insert(c.getString("supplier_id"),c.getString("tag_id"), c.getString("name"));
        }
    }
    public boolean delete(long rowId) {
        return database.delete("suppliers_tags", KEY_ROWID + "=" + rowId, null) > 0;
    }
    public boolean deleteAll(){
    	// Matches rows whose _id is not 0; returns false when nothing was removed.
    	return database.delete("suppliers_tags", KEY_ROWID + "<> 0" , null) > 0;
    }
    public Cursor fetchAll() {
    	return database.query("suppliers_tags", new String[] {KEY_ROWID, KEY_NAME}, null, null, null, null, null);
    }
    public Cursor fetch(long rowId) throws SQLException {
        Cursor mCursor = database.query(true, "suppliers_tags", 
        		new String[]{KEY_ROWID,KEY_ID,KEY_REFERENCIAID,KEY_NAME}, KEY_ROWID + "=" + rowId, null,null, null, null, null);
        // With no matching row, moveToFirst returns false and the cursor stays before the first
        // row, so callers must check getCount before reading.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    public Cursor getByTagId(String referencia_id) {    	
        // valor enlazado como parametro; un id nulo no coincide con ninguna fila
        String selection = referencia_id == null ? KEY_REFERENCIAID+"= null" : KEY_REFERENCIAID+"= ?";
        String[] selectionArgs = referencia_id == null ? null : new String[]{referencia_id};
        Cursor mCursor = database.query(true, "suppliers_tags", 
        		new String[]{KEY_ROWID,KEY_ID,KEY_REFERENCIAID,KEY_NAME}, selection,selectionArgs,null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    private ContentValues createContentValues(long rowId,String id, String referencia_id, String name) {
    	ContentValues values = new ContentValues();
    	if (rowId>0) 
        	values.put(KEY_ROWID, rowId);
        values.put(KEY_ID, id);
        values.put(KEY_REFERENCIAID, referencia_id);
        values.put(KEY_NAME, name);
        return values;
    }
}
