/*
 * Wraps the suppliers_tags table: open() gets a writable database through DatabaseHelper, and
 * every other method uses that handle, so open() must run first and close() only after.
 * loadFromJson replaces the whole table with rows from a JSON array, and the single-row fetch
 * methods return cursors already moved to their first row. Each row links an id to a tag id
 * (referencia_id) with a name.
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

public class SupplierTagDbAdapter {
    
    public static final String KEY_ROWID = "_id";
    public static final String KEY_ID = "id";
    public static final String KEY_REFERENCIAID = "referencia_id";
    public static final String KEY_NAME = "name";
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context context;
    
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
    
    /**
     * Passing 0 as rowId leaves _id out of the values, so the database chooses the key; the result
     * is the new row id, or -1 on failure, as SQLiteDatabase.insert returns.
     */
    public long insert(String id, String referencia_id, String name) {
        ContentValues initialValues = createContentValues(0, id, referencia_id, name);
        return database.insert("suppliers_tags", null, initialValues);
    }

    /**
     * Any rowId above 0 is written as _id; 0 or a negative value behaves like the three-argument
     * insert.
     */
    public long insert(String id, String referencia_id, String name, long rowId) {
        ContentValues initialValues = createContentValues(rowId, id, referencia_id, name);
        return database.insert("suppliers_tags", null, initialValues);
    }

    public boolean update(long rowId, String id, String referencia_id, String name) {
        ContentValues updateValues = createContentValues(rowId, id, referencia_id, name);
        // _id is also written when rowId > 0, with the same value as the where clause, so the key
        // stays unchanged; returns true only when at least one row matched.
        return database.update("suppliers_tags", updateValues, "_id=" + rowId, null) > 0;
    }
    
    /**
     * The table is emptied before the loop, so a JSONException partway through leaves only the
     * rows inserted so far. JSON supplier_id fills the id column and tag_id fills referencia_id.
     */
    public void loadFromJson(JSONObject json) throws JSONException {
        JSONArray arr = json.getJSONArray("suppliers_tags");
        this.deleteAll();
        
        for (int i = 0; i < arr.length(); i++) {
            JSONObject c = arr.getJSONObject(i);
            this.insert(c.getString("supplier_id"), c.getString("tag_id"), c.getString("name"));
        }        
    }

    public boolean delete(long rowId) {
        return database.delete("suppliers_tags", "_id=" + rowId, null) > 0;
    }
    
    public boolean deleteAll() {
        // A row whose _id is 0 is not matched and survives; returns false when nothing was
        // deleted.
        return database.delete("suppliers_tags", "_id<> 0", null) > 0;
    }

    public Cursor fetchAll() {
        // Only _id and name are selected, so id and referencia_id can't be read from this cursor.
        return database.query("suppliers_tags", new String[] {
                KEY_ROWID, 
                KEY_NAME
                }, 
                null, 
                null, 
                null, 
                null, 
                null
        );
    }
    
    public Cursor fetch(long rowId) throws SQLException {
        Cursor mCursor = database.query(true, "suppliers_tags", new String[] {
                KEY_ROWID,
                KEY_ID, 
                KEY_REFERENCIAID, 
                KEY_NAME
                },
                KEY_ROWID + "=" + rowId, 
                null, 
                null, 
                null, 
                null, 
                null
        );
        // On an empty result moveToFirst returns false and leaves the cursor past its end, so
        // check the position before reading columns.
        if (mCursor != null)
            mCursor.moveToFirst();
        return mCursor;
    }

    public Cursor getByTagId(String referencia_id) {
        // a null id matches no row, as a bound null argument is not allowed
        Cursor mCursor = database.query(true, "suppliers_tags", new String[] {
                KEY_ROWID,
                KEY_ID, 
                KEY_REFERENCIAID, 
                KEY_NAME
                },
                referencia_id == null ? KEY_REFERENCIAID + "= null" : KEY_REFERENCIAID + "= ?", 
                referencia_id == null ? null : new String[] { referencia_id }, 
                null, 
                null, 
                null, 
                null
        );
        
        if (mCursor != null) mCursor.moveToFirst();
        return mCursor;
    }
    
    private ContentValues createContentValues(long rowId, String id, String referencia_id, String name) {
        ContentValues values = new ContentValues();
        if (rowId > 0) values.put(KEY_ROWID, rowId);        
        values.put(KEY_ID, id);        
        values.put(KEY_REFERENCIAID, referencia_id);
        values.put(KEY_NAME, name);
        
        return values;
    }
}
