/*
 * Keeps the suppliers table in step with a JSON payload and reads it back as Supplier objects.
 * open() must come before any other call, since it creates the database handle that every method
 * uses. loadFromJson clears the table and reinserts each entry under its JSON id. fetchAll and
 * fetchObj map cursors into objects through fillObjs and fillObj and close the cursors themselves.
 * The raw fetch method leaves the cursor for the caller to close.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.alicorp.model.Supplier;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierDbAdapter {

    public static final String KEY_NAME = "name";
    public static final String KEY_ROWID = "_id";

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context context;

    public SupplierDbAdapter(Context context) {
        this.context = context;
    }

    public SupplierDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public long insert(String name) {
        ContentValues initialValues = createContentValues(0, name);
        return database.insert(SupplierDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    public long insert(String name, long rowId) {
        ContentValues initialValues = createContentValues(rowId, name);
        return database.insert(SupplierDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    public boolean update(long rowId, String name) {
        ContentValues updateValues = createContentValues(rowId, name);
        return database.update(SupplierDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "="+rowId, null) >0;
    }

    /**
     * Expects {"suppliers":[{"id":..,"name":..}, ...]}. The table is emptied first, so a missing
     * key throws JSONException partway through and leaves only the entries inserted so far. An id
     * of 0 is not kept, and SQLite assigns the _id instead.
     */
    public void loadFromJson(JSONObject json) throws JSONException {
        JSONArray arr = json.getJSONArray("suppliers");
        deleteAll();

        for(int i = 0; i < arr.length(); i++){
            JSONObject c = arr.getJSONObject(i);
            insert(c.getString(KEY_NAME), c.getInt("id"));
        }
    }

    public boolean delete(long rowId){
        return database.delete(SupplierDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deleteAll(){
        return database.delete(SupplierDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
    }

    public ArrayList<Supplier> fetchAll() {
        Cursor cur = database.query(SupplierDatabaseHelper.DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME},
                null, null, null, null, null);
        ArrayList<Supplier> objs = fillObjs(cur);
        cur.close();
        return objs;

    }

    /**
     * fetch already moves to the first row, and fillObj moves there again. When no supplier has
     * rowId, the result is a new Supplier with default fields.
     */
    public Supplier fetchObj(long rowId) {
        Cursor cur = this.fetch(rowId);

        Supplier obj = fillObj(cur);
        cur.close();

        return obj;
    }

    /**
     * Reads _id and name from each row and gives an empty list for an empty cursor. The caller
     * still closes the cursor.
     */
    public ArrayList<Supplier> fillObjs(Cursor cur){

        ArrayList<Supplier> objs = new ArrayList<Supplier>();

        if(cur.moveToFirst()){
            do{
                Supplier obj = new Supplier();
                obj.id              = (cur.getInt(cur.getColumnIndex(KEY_ROWID)));
                obj.name            = (cur.getString(cur.getColumnIndex(KEY_NAME)));

                objs.add(obj);
            }
            while(cur.moveToNext());
        }

        return objs;

    }

    /**
     * Overwrites the same object for each row, so the last row wins. The _id filter in fetch means
     * at most one row arrives here.
     */
    public Supplier fillObj(Cursor cur){
        Supplier obj = new Supplier();

        if(cur.moveToFirst()){
            do{
                obj.id              = (cur.getInt(cur.getColumnIndex(KEY_ROWID)));
                obj.name            = (cur.getString(cur.getColumnIndex(KEY_NAME)));
            }
            while(cur.moveToNext());
        }

        return obj;

    }

    public Cursor fetch(long rowId) throws SQLException {
        Cursor mCursor = database.query(true, SupplierDatabaseHelper.DATABASE_TABLE,
                new String[] {
                        KEY_ROWID, KEY_NAME
                }, KEY_ROWID + "=" + rowId, null,
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns the _id of the first supplier whose name matches exactly, as a string, or "" when
     * none matches.
     */
    public String getExhibitorIdByName(String name) {
        Cursor mCursor = database.query(true, SupplierDatabaseHelper.DATABASE_TABLE,
                new String[] {
                        KEY_ROWID
                }, KEY_NAME + "= ?", new String[] { String.valueOf(name) },
                null, null, null, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            String id = mCursor.getString(mCursor.getColumnIndex(KEY_ROWID));
            mCursor.close();
            return id;
        }
        mCursor.close();
        return "";
    }

    /**
     * A rowId of 0 or less leaves out _id, so SQLite assigns the next id.
     */
    private ContentValues createContentValues(long rowId, String name) {
        ContentValues values = new ContentValues();
        if (rowId > 0) values.put(KEY_ROWID, rowId);
        values.put(KEY_NAME, name);
        return values;
    }

}
