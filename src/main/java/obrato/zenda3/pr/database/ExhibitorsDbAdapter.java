/*
 * Reads and writes the exhibitors table, whose name comes from ExhibitorsDatabaseHelper, and maps
 * its rows to Exhibitor objects. open() must be called first to obtain the writable database that
 * all other methods share, and close() releases it. loadFromJson replaces every row with the
 * contents of a JSON array and keeps the ids it supplies. Reads either return a raw cursor, as
 * fetchAll and fetch do, or build objects through fillObjs and fillObj and then close the cursor.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pr.model.Exhibitor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorsDbAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_CHANNELID = "channel_id";
    public static final String KEY_CREATEDAT = "created_at";


    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;

    public ExhibitorsDbAdapter(Context context) {
        this.context = context;
    }

    public ExhibitorsDbAdapter open() throws SQLException {

        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The only insert. A rowId above 0, as loadFromJson passes, becomes _id. Returns the new row
     * id, or -1 on failure.
     */
    public long insert(String name, int channel_id, String created_at, long rowId) {
        ContentValues initialValues = createContentValues(rowId, name, channel_id, created_at);
        return database.insert(ExhibitorsDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    /**
     * Writes _id back unchanged along with the other three columns. Returns true when a row
     * matched.
     */
    public boolean update(long rowId, String name, int channel_id, String created_at) {
        ContentValues updateValues = createContentValues(rowId, name, channel_id, created_at);
        return database.update(ExhibitorsDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Deletes every row, then inserts each element using its id as _id and its channel_id as an
     * int. A missing key or a non-numeric value throws JSONException and keeps the rows inserted
     * before it.
     */
    public void loadFromJson(JSONObject json) throws JSONException {
        JSONArray arr = json.getJSONArray("exhibitors");
        this.deleteAll();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject c = arr.getJSONObject(i);
            this.insert(c.getString(KEY_NAME), c.getInt(KEY_CHANNELID), c.getString(KEY_CREATEDAT), c.getInt("id"));
        }
    }

    public boolean delete(long rowId) {
        return database.delete(ExhibitorsDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deleteAll() {
        return database.delete(ExhibitorsDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
    }

    /**
     * Returns the open cursor without reading it, so the caller must close it.
     */
    public Cursor fetchAll() {
        return database.query(ExhibitorsDatabaseHelper.DATABASE_TABLE,
                new String[]{KEY_ROWID, KEY_NAME, KEY_CHANNELID,
                        KEY_CREATEDAT},
                null, null, null, null, null);

    }

    /**
     * Selects every column; fillObjs then reads four of them by name.
     */
    public ArrayList<Exhibitor> fetchByChannelId(int channel_id) {
        Cursor cur = database.query(ExhibitorsDatabaseHelper.DATABASE_TABLE,
                new String[]{"*"},
                KEY_CHANNELID + "=" + channel_id, null, null, null, null);
        ArrayList<Exhibitor> objs = fillObjs(cur);
        cur.close();
        return objs;
    }

    /**
     * fetch already moves to the first row, and fillObj moves there again itself. The cursor is
     * closed before the object is returned.
     */
    public Exhibitor fetchObj(long rowId) {
        Cursor cur = fetch(rowId);
        Exhibitor obj = fillObj(cur);
        cur.close();
        return obj;
    }

    //llenado de varios objetos provenientes de un cursor
    public ArrayList<Exhibitor> fillObjs(Cursor cur) {
        ArrayList<Exhibitor> objs = new ArrayList<Exhibitor>();
        if (cur.moveToFirst()) {
            do {
                Exhibitor obj = new Exhibitor();
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
                obj.channel_id = cur.getInt(cur.getColumnIndex(KEY_CHANNELID));
                obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
                objs.add(obj);
            } while (cur.moveToNext());
        }
        return objs;
    }

    //llenado de un objetos provenientes de un cursor
    public Exhibitor fillObj(Cursor cur) {
        Exhibitor obj = new Exhibitor();
        if (cur.moveToFirst()) {
            do {
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
                obj.channel_id = cur.getInt(cur.getColumnIndex(KEY_CHANNELID));
                obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
            } while (cur.moveToNext());
        }
        return obj;
    }

    public Cursor fetch(long rowId) throws SQLException {
        Cursor mCursor = database.query(true, ExhibitorsDatabaseHelper.DATABASE_TABLE,
                new String[]{KEY_ROWID, KEY_NAME,
                        KEY_CHANNELID, KEY_CREATEDAT},
                KEY_ROWID + "=" + rowId, null,
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Binds name as a ? argument instead of concatenating it. Returns the first matching _id as
     * text, for example "12", or an empty string when no row has that name. Because String.valueOf
     * turns a null name into "null", a null argument matches only rows whose name is "null".
     */
    public String getExhibitorIdByName(String name) {
        String result = "";
        Cursor mCursor = database.query(true, ExhibitorsDatabaseHelper.DATABASE_TABLE,
                                            new String[]{KEY_ROWID}, KEY_NAME + "= ?",
                            new String[]{String.valueOf(name)}, null, null, null, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            result = mCursor.getString(mCursor.getColumnIndex(KEY_ROWID));
        }
        mCursor.close();
        return result;
    }

    /**
     * _id is added only when rowId is above 0; otherwise the table's autoincrement key assigns it.
     */
    private ContentValues createContentValues(long rowId, String name, int channel_id, String created_at) {
        ContentValues values = new ContentValues();

        if (rowId > 0) {
            values.put(KEY_ROWID, rowId);
        }
        values.put(KEY_NAME, name);
        values.put(KEY_CHANNELID, channel_id);
        values.put(KEY_CREATEDAT, created_at);

        return values;
    }
}
