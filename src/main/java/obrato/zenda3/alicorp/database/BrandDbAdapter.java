/*
 * Stores brands as id and name rows in the brands table of the shared database and maps them to
 * Brand objects. Call open before any other method and close afterwards, since every query goes
 * through the database field open sets. insert and update build their values through
 * createContentValues, loadFromJson refills the whole table, and fetchAll, fetchObj and
 * getIdByName close their own cursors, while fetch leaves its cursor for the caller to close.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.alicorp.model.Brand;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandDbAdapter {

    public static final String KEY_NAME = "name";
    public static final String KEY_ROWID = "_id";
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context context;


    public BrandDbAdapter(Context context) {
        this.context = context;
    }



    /**
     * Uses the base DatabaseHelper, so this adapter and the others share one database file and one
     * schema.
     */
    public BrandDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Id 0 makes createContentValues leave out _id, so SQLite assigns the next autoincrement key;
     * the new row id is returned.
     */
    public long insert(String name) {
        ContentValues initialValues = createContentValues(0,name);

        return database.insert(BrandDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    /**
     * A positive id is stored as given, e.g. insert("X", 12) writes _id 12; a duplicate id breaks
     * the primary key and the call returns -1.
     */
    public long insert(String name,long id){
        ContentValues initialValues = createContentValues(id,name);

        return database.insert(BrandDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    public boolean update(long id, String name) {
        ContentValues updateValues = createContentValues(id,name);

        // With id above 0 the SET clause also rewrites _id to the same value; true means at least
        // one row matched.
        return database.update(BrandDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + id, null) > 0;
    }



    /**
     * Clears the table, then inserts each element with its own id; a missing "brands" key throws
     * before anything is deleted.
     */
    public void loadFromJson(JSONObject jObjTotal) throws JSONException {
        JSONArray jArray = jObjTotal.getJSONArray("brands");
        this.deleteAll();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject c =  jArray.getJSONObject(i);
            this.insert(c.getString("name"),c.getInt("id"));
        }
    }

    public boolean delete(long id) {

        return database.delete(BrandDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + id, null) > 0;
    }

    public boolean deleteAll() {

        return database.delete(BrandDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
    }

    public ArrayList<Brand> fetchAll() {
        Cursor cur = database.query(BrandDatabaseHelper.DATABASE_TABLE, new String[]{KEY_ROWID, KEY_NAME},
                null, null, null, null,null);
        ArrayList<Brand> objs = this.fillObjs(cur);
        cur.close();
        return objs;
    }

    public Cursor fetch(long id) throws SQLException {
        Cursor mCursor = database.query(true, BrandDatabaseHelper.DATABASE_TABLE,new String[]{KEY_ROWID,KEY_NAME},KEY_ROWID + "=" + id, null, null, null,
                null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    public Brand fetchObj(long id) {
        Cursor cur = this.fetch(id);
        Brand obj = this.fillObj(cur);
        cur.close();
        return obj;
    }

    /**
     * Returns one Brand per row.
     */
    public ArrayList<Brand> fillObjs(Cursor cur){
        ArrayList<Brand> objs = new ArrayList<Brand>();
        if (cur.moveToFirst()) {
            do {
                Brand obj = new Brand();
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));

                objs.add(obj);

            } while (cur.moveToNext());
        }
        return objs;
    }

    /**
     * With several rows the last one's values remain; an empty cursor yields a Brand with unset
     * fields.
     */
    public Brand fillObj(Cursor cur){
        Brand obj = new Brand();
        if (cur.moveToFirst()) {
            do {
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));

            } while (cur.moveToNext());
        }
        return obj;
    }

    public String getIdByName(String name){
        // Stays empty when no brand has this name; with duplicate names the id of the first
        // returned row is used.
        String id = "";
        // Bound as a parameter so quotes in the name cannot break the query
        Cursor mCursor = database.query(true, BrandDatabaseHelper.DATABASE_TABLE,new String[]{KEY_ROWID},KEY_NAME + "= ?", new String[]{String.valueOf(name)}, null, null,
                null, null);
        if (mCursor != null) {
            if(mCursor.moveToFirst()){
                id = mCursor.getString(mCursor.getColumnIndex(KEY_ROWID));
            }
        }

        mCursor.close();
        return id;
    }


    private ContentValues createContentValues(long id, String name) {
        ContentValues values = new ContentValues();

        // Zero or negative ids count as absent, so the database generates the key.
        if(id>0){
            values.put(KEY_ROWID, id);
        }

        values.put(KEY_NAME, name);


        return values;
    }



}
