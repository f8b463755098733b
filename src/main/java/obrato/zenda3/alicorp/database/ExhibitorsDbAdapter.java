/*
 * Reads and writes the exhibitors table, mapping rows to Exhibitor objects with an id, name,
 * channel_id and created_at. open() has to run before other calls, since it creates the database
 * handle they all use. Rows are only inserted with an explicit id, which loadFromJson takes from
 * the server data after clearing the table; lookups by channel, id or name go through
 * fetchByChannelId, fetchObj and getExhibitorIdByName.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.alicorp.model.Exhibitor;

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

    public ExhibitorsDbAdapter(Context context){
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

    //Crear nuevo registro, con rowId
    public long insert(String name,int channel_id, String created_at, long rowId) {
        // A positive rowId is stored as _id, while 0 or less lets SQLite assign one; returns the
        // id, or -1 if the insert fails, such as on a duplicate _id or a null created_at.
        ContentValues initialValues = createContentValues(rowId,name,channel_id,created_at);
        return database.insert(ExhibitorsDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    public boolean update(long rowId, String name,int channel_id, String created_at)
    {
        ContentValues updateValues = createContentValues(rowId,name,channel_id,created_at);

        // Rewrites name, channel and creation text of the row with rowId; false when no such row
        // exists.
        return database.update(ExhibitorsDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public void loadFromJson(JSONObject json) throws JSONException {
        JSONArray arr = json.getJSONArray("exhibitors");
        // The table is cleared only after the "exhibitors" array was found; a missing field in a
        // later element throws after earlier rows are already inserted.
        deleteAll();
        for(int i = 0; i < arr.length(); i++)
        {
            JSONObject c = arr.getJSONObject(i);
            insert(c.getString("name"), c.getInt("channel_id"), c.getString("created_at"), c.getInt("id"));
        }
    }

    //DELETE
    public boolean delete(long rowId)
    {
        return database.delete(ExhibitorsDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deleteAll()
    {
        // Matches every row with a non-zero _id; false when the table was already empty.
        return database.delete(ExhibitorsDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
    }

    //Devuelve todos los registros
    public Cursor fetchAll() {
        // Returns the cursor itself, not yet moved to a row, so the caller reads and closes it.
        return database.query(ExhibitorsDatabaseHelper.DATABASE_TABLE,
                new String[] {KEY_ROWID, KEY_NAME
                ,KEY_CHANNELID

                ,KEY_CREATEDAT}, null, null, null, null, null);
    }

    public ArrayList<Exhibitor> fetchByChannelId(int channel_id) {
        // Selecting "*" returns every column, and fillObjs reads the four it needs by name; an
        // unknown channel gives an empty list.
        Cursor cur = database.query(ExhibitorsDatabaseHelper.DATABASE_TABLE,
                new String[] {"*"},
                KEY_CHANNELID + "=" + channel_id,
                null, null, null, null);

        ArrayList<Exhibitor> objs = fillObjs(cur);
        cur.close();
        return objs;
    }

    //Lee un registro
    public Exhibitor fetchObj(long rowId){
        // fetch positions the cursor and fillObj restarts from the first row; with no matching row
        // the Exhibitor keeps its default fields.
        Cursor cur = this.fetch(rowId);
        Exhibitor obj = fillObj(cur);
        cur.close();
        return obj;
    }

    //Llenar multiples campos del objeto
    public ArrayList<Exhibitor> fillObjs(Cursor cur) {
        ArrayList<Exhibitor> objs = new ArrayList<Exhibitor>();
        if (cur.moveToFirst()) {
            do{
                Exhibitor obj = new Exhibitor();
                obj.id=cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));

                obj.channel_id=cur.getInt(cur.getColumnIndex(KEY_CHANNELID));

                obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
                objs.add(obj);
            }while (cur.moveToNext());
        }

        return objs;
    }

    //Llenar uno o mas campos del objeto
    public Exhibitor fillObj(Cursor cur) {
        Exhibitor obj = new Exhibitor();

        // Each row overwrites the same object, so the last row's values win.
        if (cur.moveToFirst()) {
            do{
                obj.id=cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));

                obj.channel_id=cur.getInt(cur.getColumnIndex(KEY_CHANNELID));

                obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
            }while (cur.moveToNext());
        }
        return obj;
    }

    //Crear un content
    private ContentValues createContentValues(long rowId, String name,int channel_id, String created_at) {
        ContentValues values = new ContentValues();
        if (rowId > 0)
            values.put(KEY_ROWID, rowId);
        values.put(KEY_NAME, name);
        values.put(KEY_CHANNELID, channel_id);
        values.put(KEY_CREATEDAT, created_at);

        return values;
    }
    public Cursor fetch(long rowId) throws SQLException {

        // A distinct query by _id; the cursor is moved to its first row when it has one and must
        // be closed by the caller.
        Cursor mCursor = database.query(true, ExhibitorsDatabaseHelper.DATABASE_TABLE,
                new String[] {KEY_ROWID, KEY_NAME

                ,KEY_CHANNELID

                ,KEY_CREATEDAT},
                KEY_ROWID + " = " + rowId, null, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;

    }

    public String getExhibitorIdByName(String name) {
        // The name is bound as a selection argument, so quotes in it need no escaping; the first
        // match's _id comes back as text, and the result stays empty when no exhibitor has that
        // name.
        Cursor mCursor = database.query(true, ExhibitorsDatabaseHelper.DATABASE_TABLE,
                new String[] {KEY_ROWID},
                KEY_NAME + "= ?",
                new String[] {name}, null, null, null, null);

        String val = "";
        if (mCursor != null && mCursor.moveToFirst()) {
            val = mCursor.getString(mCursor.getColumnIndex(KEY_ROWID));
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return val;
    }

}
