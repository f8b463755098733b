/*
 * Stores named values grouped by formulario_id in the custom_values table and returns them as
 * CustomValue objects. open must run before any other method and close after it. loadFromJson
 * refills the whole table from JSON, and fetchByIdForm selects the values for one form id through
 * fillObjs, which reads only _id and name.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.alicorp.model.CustomValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomValuesDbAdapter {

    public static final String KEY_FORMULARIOID = "formulario_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_ROWID = "_id";
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context context;


    public CustomValuesDbAdapter(Context context) {
        this.context = context;
    }



    public CustomValuesDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Ids come from the caller; createContentValues leaves out an id of 0 or less, and since this
     * _id has no default, the NOT NULL column then rejects the row and insert returns -1.
     */
    public long insert(int id, int formulario_id,  String name) {
        ContentValues initialValues = createContentValues(id, formulario_id, name);

        return database.insert(CustomValuesDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    public boolean update(long id, int formulario_id, String name) {
        ContentValues updateValues = createContentValues(id,formulario_id, name);

        // Matches every row with this _id, so repeated ids in this table are all updated together.
        return database.update(CustomValuesDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + id, null) > 0;
    }



    /**
     * The JSON key is form_id while the column is formulario_id; a missing "custom_values" array
     * throws before deleteAll runs.
     */
    public void loadFromJson(JSONObject jObjTotal) throws JSONException {
        JSONArray jArray = jObjTotal.getJSONArray("custom_values");
        this.deleteAll();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject c =  jArray.getJSONObject(i);
            this.insert(c.getInt("id"),c.getInt("form_id"),c.getString("name"));
        }
    }

    public boolean delete(long id) {

        return database.delete(CustomValuesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + id, null) > 0;
    }

    public boolean deleteAll() {

        return database.delete(CustomValuesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
    }

    public ArrayList<CustomValue> fetchByIdForm(int id_formulario) {
        // Only _id and name are selected, which is all fillObjs reads; e.g. form id 7 returns
        // every value stored under formulario_id 7, or an empty list.
        Cursor cur = database.query(CustomValuesDatabaseHelper.DATABASE_TABLE, new String[]{KEY_ROWID, KEY_NAME},
                KEY_FORMULARIOID + "= " + id_formulario, null, null, null,null);
        ArrayList<CustomValue> objs = this.fillObjs(cur);
        cur.close();
        return objs;
    }



    public ArrayList<CustomValue> fillObjs(Cursor cur){
        ArrayList<CustomValue> objs = new ArrayList<CustomValue>();
        if (cur.moveToFirst()) {
            do {
                CustomValue obj = new CustomValue();
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));

                objs.add(obj);

            } while (cur.moveToNext());
        }
        return objs;
    }

    /**
     * Keeps the last row's values when several rows are present; an empty cursor yields an
     * unfilled CustomValue.
     */
    public CustomValue fillObj(Cursor cur){
        CustomValue obj = new CustomValue();
        if (cur.moveToFirst()) {
            do {
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));

            } while (cur.moveToNext());
        }
        return obj;
    }



    private ContentValues createContentValues(long id, int formulario_id, String name) {
        ContentValues values = new ContentValues();

        if(id>0){
            values.put(KEY_ROWID, id);
        }

        values.put(KEY_FORMULARIOID,formulario_id);
        values.put(KEY_NAME, name);


        return values;
    }



}
