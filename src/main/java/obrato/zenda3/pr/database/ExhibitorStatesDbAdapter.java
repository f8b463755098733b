/*
 * Reads and writes the exhibitor_states table, whose name comes from
 * ExhibitorStatesDatabaseHelper. open() must be called first: it stores the writable database that
 * every other method uses, and close() releases it through the helper. loadFromJson replaces all
 * rows with those of a JSON array and keeps the ids the array supplies. fetchAll and fetchObj turn
 * cursor rows into ExhibitorState objects and close their cursors before returning.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pr.model.ExhibitorState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorStatesDbAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;

    public ExhibitorStatesDbAdapter(Context context) {
        this.context = context;
    }

    public ExhibitorStatesDbAdapter open() throws SQLException {

        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public long insert(String name) {
        ContentValues initialValues = createContentValues(0, name);
        return database.insert(ExhibitorStatesDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    /**
     * Writes rowId as _id when it is above 0. Otherwise _id is left to the table's autoincrement
     * key.
     */
    public long insert(String name, long rowId) {
        ContentValues initialValues = createContentValues(rowId, name);
        return database.insert(ExhibitorStatesDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    /**
     * Sets name and, when rowId is above 0, writes _id back unchanged. Returns true when a row
     * matched.
     */
    public boolean update(long rowId, String name) {
        ContentValues updateValues = createContentValues(rowId, name);
        return database.update(ExhibitorStatesDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Clears the table first, then inserts each element's name under that element's id, so local
     * _id values equal the JSON ids; for example, id 4 becomes _id 4. A missing key stops the loop
     * with JSONException after the earlier rows were already inserted.
     */
    public void loadFromJson(JSONObject json) throws JSONException {
        JSONArray arr = json.getJSONArray("exhibitor_states");
        this.deleteAll();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject c = arr.getJSONObject(i);
            this.insert(c.getString(ExhibitorStatesDbAdapter.KEY_NAME), c.getInt("id"));
        }
    }

    /**
     * Runs the given statement through execSQL, which returns no rows.
     */
    public void queryValues(String query) {
        database.execSQL(query);
    }

    public boolean delete(long rowId) {
        return database.delete(ExhibitorStatesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Deletes every row whose _id is nonzero. Returns true only if at least one row was removed.
     */
    public boolean deleteAll() {
        return database.delete(ExhibitorStatesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
    }

    public ArrayList<ExhibitorState> fetchAll() {
        Cursor cur = database.query(ExhibitorStatesDatabaseHelper.DATABASE_TABLE,
                new String[]{KEY_ROWID, KEY_NAME},
                null, null, null, null, null);
        ArrayList<ExhibitorState> objs = fillObjs(cur);
        cur.close();
        return objs;
    }

    /**
     * The cursor is returned on its first row, and the caller must close it.
     */
    public Cursor fetch(long rowId) throws SQLException {
        Cursor mCursor = database.query(true, ExhibitorStatesDatabaseHelper.DATABASE_TABLE,
                new String[]{KEY_ROWID, KEY_NAME},
                KEY_ROWID + "=" + rowId, null,
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public ExhibitorState fetchObj(long rowId) {
        Cursor cur = fetch(rowId);
        ExhibitorState obj = fillObj(cur);
        cur.close();
        return obj;
    }

    //llenado de varios objetos provenientes de un cursor
    public ArrayList<ExhibitorState> fillObjs(Cursor cur) {
        ArrayList<ExhibitorState> objs = new ArrayList<ExhibitorState>();
        if (cur.moveToFirst()) {
            do {
                ExhibitorState obj = new ExhibitorState();
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
                objs.add(obj);
            } while (cur.moveToNext());
        }
        return objs;
    }

    //llenado de un objetos provenientes de un cursor
    public ExhibitorState fillObj(Cursor cur) {
        ExhibitorState obj = new ExhibitorState();
        if (cur.moveToFirst()) {
            do {
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
            } while (cur.moveToNext());
        }
        return obj;
    }

    private ContentValues createContentValues(long rowId, String name) {
        ContentValues values = new ContentValues();

        if (rowId > 0) {
            values.put(KEY_ROWID, rowId);
        }
        values.put(KEY_NAME, name);

        return values;
    }
}
