/*
 * Maps rows of the alerts table in the shared database to Alert objects and back. Construct it
 * with a Context and call open before anything else, since every other method uses the database or
 * helper that open sets, then call close when done. loadFromJson replaces the table from a JSON
 * array, while fetchAll and fetchObj turn cursors into Alerts through fillObjs and fillObj.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.alicorp.model.Alert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertDbAdapter {

    public static final String KEY_BODY = "body";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_READEDAT = "readed_at";
    public static final String KEY_ROWID = "_id";
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context context;


    public AlertDbAdapter(Context context) {
        this.context = context;
    }



    /**
     * Opens the base DatabaseHelper, so this adapter shares one file and schema with the other
     * adapters; the first open on a device runs onCreate.
     */
    public AlertDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The row id comes from the Alert rather than being generated, and readed_at is not set, so a
     * new row starts with a null read time.
     */
    public long insert(Alert obj) {
        ContentValues val = new ContentValues();
        val.put(KEY_ROWID, obj.id);
        val.put(KEY_SUBJECT, obj.subject);
        val.put(KEY_BODY,obj.body);

        return database.insert(AlertDatabaseHelper.DATABASE_TABLE, null, val);
    }


    public boolean update(Alert obj) {
        ContentValues val = new ContentValues();
        val.put(KEY_ROWID, obj.id);
        val.put(KEY_SUBJECT, obj.subject);
        val.put(KEY_BODY,obj.body);
        val.put(KEY_READEDAT,obj.readed_at);

        // Unlike insert this also writes readed_at; true means at least one row with the alert's
        // id changed.
        int numrows = database.update(AlertDatabaseHelper.DATABASE_TABLE, val, KEY_ROWID + "=" + obj.id, null);
        return numrows > 0;
    }


    /**
     * getJSONArray runs before deleteAll, so a payload without "alerts" throws and leaves the
     * table as it was; a bad element throws after the delete, leaving only the rows inserted
     * before it. Returns the array length, e.g. 3 for three elements, whatever the inserts
     * returned.
     */
    public int loadFromJson(JSONObject jObjTotal) throws JSONException {
        JSONArray jArray = jObjTotal.getJSONArray("alerts");
        this.deleteAll();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject c =  jArray.getJSONObject(i);
            Alert obj = new Alert();
            obj.id = c.getInt("id");
            obj.subject = c.getString("subject");
            obj.body = c.getString("body");
            this.insert(obj);
        }
        return jArray.length();
    }


    public boolean delete(long rowId) {

        int numrows = database.delete(AlertDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null);
        return numrows > 0;
    }

    public boolean deleteAll() {

        // Deletes every row whose _id is not 0; true if at least one row went.
        int numrows = database.delete(AlertDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null);
        return numrows > 0;
    }


    public ArrayList<Alert> fetchAll() {
        Cursor cur = database.query(AlertDatabaseHelper.DATABASE_TABLE,
                new String[]{"*"},
                null, null, null, null,null);
        ArrayList<Alert> objs = this.fillObjs(cur);
        return objs;
    }


    public Cursor fetch(long rowId) throws SQLException {
        Cursor mCursor = database.query(true, AlertDatabaseHelper.DATABASE_TABLE, new String[]{"*"}, KEY_ROWID + "=" + rowId, null, null, null,
                null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }



    public Alert fetchObj(long rowId) {
        Cursor cur = this.fetch(rowId);
        Alert obj = this.fillObj(cur);
        return obj;
    }


    public ArrayList<Alert> fillObjs(Cursor cur){
        ArrayList<Alert> objs = new ArrayList<Alert>();
        // An empty cursor gives an empty list; otherwise one Alert per row, in cursor order.
        if (cur.moveToFirst()) {
            do {
                Alert obj = new Alert();
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.subject = cur.getString(cur.getColumnIndex(KEY_SUBJECT));
                obj.body = cur.getString(cur.getColumnIndex(KEY_BODY));
                obj.readed_at = cur.getString(cur.getColumnIndex(KEY_READEDAT));
                objs.add(obj);
            } while (cur.moveToNext());
        }
        return objs;
    }

    public Alert fillObj(Cursor cur){
        Alert obj = new Alert();
        // Every row overwrites the same object, so the last row wins; an empty cursor returns the
        // Alert unfilled.
        if (cur.moveToFirst()) {
            do {
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.subject = cur.getString(cur.getColumnIndex(KEY_SUBJECT));
                obj.body = cur.getString(cur.getColumnIndex(KEY_BODY));
                obj.readed_at = cur.getString(cur.getColumnIndex(KEY_READEDAT));

            } while (cur.moveToNext());
        }
        return obj;
    }


}
