/*
 * Reads and writes the exhibitor_states table, mapping rows to ExhibitorState objects. open() must
 * precede any other call since it sets up the database handle, and close() releases it.
 * loadFromJson replaces the table with the server's list while keeping the server ids, and
 * fetchAll and fetchObj close the cursors they read.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.alicorp.model.ExhibitorState;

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

    public ExhibitorStatesDbAdapter(Context context){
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

    //Crear nuevo registro
    public long insert(String name) {
        // Without a rowId, SQLite assigns _id; the return is the new id, or -1 on failure.
        ContentValues initialValues = createContentValues(0, name);
        return database.insert(ExhibitorStatesDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    //Crear nuevo registro, con rowId
    public long insert(String name, long rowId) {
        // A positive rowId becomes _id; a duplicate _id makes the insert fail and return -1.
        ContentValues initialValues = createContentValues(rowId, name);
        return database.insert(ExhibitorStatesDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }


    public boolean update(long rowId, String name)
    {
        ContentValues updateValues = createContentValues(rowId, name);

        // True only when a row with rowId existed and was updated.
        return database.update(ExhibitorStatesDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public void loadFromJson(JSONObject json) throws JSONException {
        // A missing "exhibitor_states" key throws before the delete, leaving the table untouched.
        JSONArray arr = json.getJSONArray("exhibitor_states");
        deleteAll();
        for(int i = 0; i < arr.length(); i++)
        {
            JSONObject c = arr.getJSONObject(i);
            // Each element's "id" is kept as _id, so an element with id 3 becomes row 3; an id of
            // 0 or less falls back to an id chosen by SQLite.
            insert(c.getString("name"), c.getInt("id"));
        }
    }

    public void queryValues(String query)
    {
        // The statement is run as given and nothing is returned; execSQL runs a single statement
        // and is meant for ones that return no rows.
        database.execSQL(query);
    }

    //DELETE
    public boolean delete(long rowId)
    {
        return database.delete(ExhibitorStatesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deleteAll()
    {
        // Matches every row with a non-zero _id; returns false when nothing was deleted.
        return database.delete(ExhibitorStatesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
    }

    //Devuelve todos los registros
    public ArrayList<ExhibitorState> fetchAll() {

        Cursor cur = database.query(ExhibitorStatesDatabaseHelper.DATABASE_TABLE,
                new String[] {KEY_ROWID, KEY_NAME}, null, null, null, null, null);

        ArrayList<ExhibitorState> objs = fillObjs(cur);
        cur.close();
        return objs;
    }

    public Cursor fetch(long rowId) throws SQLException {

        // The returned cursor sits on its first row, if it has one, and must be closed by the
        // caller.
        Cursor mCursor = database.query(true, ExhibitorStatesDatabaseHelper.DATABASE_TABLE,
                new String[] {KEY_ROWID, KEY_NAME},
                KEY_ROWID + " = " + rowId, null, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;

    }

    //Lee un registro
    public ExhibitorState fetchObj(long rowId){

        Cursor cur = this.fetch(rowId);
        ExhibitorState obj = fillObj(cur);
        cur.close();

        return obj;
    }

    //Llenar multiples campos del objeto
    public ArrayList<ExhibitorState> fillObjs(Cursor cur) {
        ArrayList<ExhibitorState> objs = new ArrayList<ExhibitorState>();

        // An empty cursor gives an empty list.
        if (cur.moveToFirst()) {
            do{
                ExhibitorState obj = new ExhibitorState();
                obj.id=cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
                objs.add(obj);
            }while (cur.moveToNext());


        }

        return objs;
    }

    //Llenar uno o mas campos del objeto
    public ExhibitorState fillObj(Cursor cur) {
        ExhibitorState obj = new ExhibitorState();

        // With several rows, the last one's values overwrite the earlier ones; with none, a
        // default ExhibitorState is returned.
        if (cur.moveToFirst()) {

            do{
                obj.id=cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
            }while (cur.moveToNext());

        }
        return obj;
    }

    //Crear un content
    private ContentValues createContentValues(long rowId, String name) {
        ContentValues values = new ContentValues();
        if (rowId > 0)
            values.put(KEY_ROWID, rowId);
        values.put(KEY_NAME, name);

        return values;
    }

}
