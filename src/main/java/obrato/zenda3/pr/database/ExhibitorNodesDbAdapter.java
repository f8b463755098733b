/*
 * Reads and writes rows of the exhibitor_nodes SQLite table, where each row ties a node, an
 * exhibitor and a brand to a name, a state_id, a value and audit fields. open() must run before
 * any other method: it creates the DatabaseHelper and stores the writable database that every
 * query and write uses, and close() releases it through that helper. loadFromJson replaces the
 * table's contents with an array from a JSON object. The fetch methods join brands to add the
 * brand name, then turn cursor rows into ExhibitorNode objects through fillObjs or fillObj. Filter
 * values are concatenated straight into the SQL text.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pr.model.ExhibitorNode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorNodesDbAdapter {

    /**
     * Column names used by the content-value builders, the WHERE clauses and the cursor readers
     * alike, so each must match a column of exhibitor_nodes.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NODEID = "node_id";
    public static final String KEY_EXHIBITORID = "exhibitor_id";
    public static final String KEY_BRANDID = "brand_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_STATEID = "state_id";
    public static final String KEY_VALUE = "value";
    public static final String KEY_UPDATEDBY = "updated_by";
    public static final String KEY_UPDATEDAT = "updated_at";
    public static final String KEY_CREATEDAT = "created_at";


    /**
     * Both stay null until open() runs, so calling close() or any query before it throws
     * NullPointerException.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;

    public ExhibitorNodesDbAdapter(Context context) {
        this.context = context;
    }

    public ExhibitorNodesDbAdapter open() throws SQLException {

        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Passes rowId 0, so _id is left out of the values. Returns the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public long insert(String node_id, String exhibitor_id, String brand_id, String name, String state_id, String value,
                       String updated_by, String updated_at, String created_at) {
        ContentValues initialValues = createContentValues(0, node_id, exhibitor_id, brand_id, name, state_id, value,
                                                            updated_by, updated_at, created_at);
        return database.insert("exhibitor_nodes", null, initialValues);
    }

    /**
     * A rowId above 0 is written as _id. A rowId of 0 or below is dropped, the same as in the
     * overload above.
     */
    public long insert(String node_id, String exhibitor_id, String brand_id, String name, String state_id, String value,
                       String updated_by, String updated_at, String created_at, long rowId) {
        ContentValues initialValues = createContentValues(rowId, node_id, exhibitor_id, brand_id, name, state_id, value,
                                                            updated_by, updated_at, created_at);
        return database.insert("exhibitor_nodes", null, initialValues);
    }

    /**
     * Integer overload that writes no updated_at or created_at, so those columns take whatever the
     * table supplies.
     */
    public long insert(int node_id, int exhibitor_id, int brand_id, String name, int state_id, int value, int updated_by) {
        ContentValues initialValues = createContentValues(0, node_id, exhibitor_id, brand_id, name, state_id, value, updated_by);
        return database.insert("exhibitor_nodes", null, initialValues);
    }

    /**
     * For any rowId above 0 the values also set _id to that same rowId, which leaves the key
     * unchanged. Returns true when at least one row matched.
     */
    public boolean update(long rowId, String node_id, String exhibitor_id, String brand_id, String name, String state_id, String value,
                          String updated_by, String updated_at, String created_at) {
        ContentValues updateValues = createContentValues(rowId, node_id, exhibitor_id, brand_id, name, state_id, value,
                                                            updated_by, updated_at, created_at);
        return database.update("exhibitor_nodes", updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Writes value, state_id and updated_by on every row that matches node, exhibitor and brand.
     * state_id is written but not matched: for node 5, exhibitor 3 and brand 7, every such row is
     * updated whatever its current state.
     */
    public boolean updateValue(int value, int updated_by, int node_id, int exhibitor_id, int brand_id, int state_id) {
        ContentValues updateValues = createContentValues(value, state_id, updated_by);
        return database.update("exhibitor_nodes", updateValues,
                                                KEY_NODEID + "=" + node_id + " AND " + KEY_EXHIBITORID + "=" + exhibitor_id
                                                + " AND " + KEY_BRANDID + "=" + brand_id , null) > 0;
    }

    /**
     * Deletes all rows before reading, then inserts one row per element through the nine-string
     * insert. _id is therefore assigned anew, not taken from the JSON. A missing key throws
     * JSONException partway through and keeps the rows inserted so far. An empty array leaves the
     * table empty.
     */
    public void loadFromJson(JSONObject json) throws JSONException {
        JSONArray arr = json.getJSONArray("exhibitor_nodes");
        this.deleteAll();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject c = arr.getJSONObject(i);
            this.insert(c.getString(KEY_NODEID), c.getString(KEY_EXHIBITORID), c.getString(KEY_BRANDID),
                        c.getString(KEY_NAME), c.getString(KEY_STATEID), c.getString(KEY_VALUE),
                        c.getString(KEY_UPDATEDBY), c.getString(KEY_UPDATEDAT), c.getString(KEY_CREATEDAT));
        }
    }

    public boolean delete(long rowId) {
        return database.delete("exhibitor_nodes", KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * The pdv_id argument is compared with the node_id column.
     */
    public boolean deleteByPdvIdAndExhibitorIdAndBrandId(int pdv_id, int exhibitor_id, int brand_id) {
        return database.delete("exhibitor_nodes",
                                KEY_NODEID + "=" + pdv_id + " AND " + KEY_EXHIBITORID + " = " + exhibitor_id
                                + " AND " + KEY_BRANDID + " = " + brand_id, null) > 0;
    }

    /**
     * Removes every row whose _id is not 0. Returns true only if at least one row was deleted.
     */
    public boolean deleteAll() {
        return database.delete("exhibitor_nodes", KEY_ROWID + "<> 0", null) > 0;
    }

    /**
     * The INNER JOIN leaves out nodes whose brand_id has no brands row. brands.name is aliased to
     * brand so that fillObjs can read it under that name.
     */
    public ArrayList<ExhibitorNode> fetchAll() {
        String[] columns = new String[]{"exhibitor_nodes.* ", "brands.name as brand"};
        String join = "exhibitor_nodes INNER JOIN brands ON brands._id = exhibitor_nodes." + KEY_BRANDID;
        Cursor cur = database.query(join, columns, null, null, null, null, null);
        ArrayList<ExhibitorNode> objs = fillObjs(cur);
        return objs;
    }

    public ArrayList<ExhibitorNode> fetchByPdvId(int pdv_id) {
        String[] columns = new String[]{"exhibitor_nodes.* ", "brands.name as brand"};
        String join = "exhibitor_nodes INNER JOIN brands ON brands._id = exhibitor_nodes." + KEY_BRANDID;
        Cursor cur = database.query(join, columns, KEY_NODEID + "=" + pdv_id, null, null, null, null);
        ArrayList<ExhibitorNode> objs = fillObjs(cur);
        return objs;
    }

    /**
     * Same as fetchByPdvId, but also excludes rows whose state_id is 2.
     */
    public ArrayList<ExhibitorNode> fetchActiveByPdvId(int pdv_id) {
        String[] columns = new String[]{"exhibitor_nodes.* ", "brands.name as brand"};
        String join = "exhibitor_nodes INNER JOIN brands ON brands._id = exhibitor_nodes." + KEY_BRANDID;
        Cursor cur = database.query(join, columns, KEY_NODEID + "=" + pdv_id + " AND " + KEY_STATEID + "<> 2", null, null, null, null);
        ArrayList<ExhibitorNode> objs = fillObjs(cur);
        return objs;
    }

    /**
     * _id is qualified with the table name because brands, which is joined in, also has an _id
     * column. The cursor is returned on its first row, if there is one, and the caller owns it.
     */
    public Cursor fetch(long rowId) throws SQLException {
        String[] columns = new String[]{"exhibitor_nodes.* ", "brands.name as brand"};
        String join = "exhibitor_nodes INNER JOIN brands ON brands._id = exhibitor_nodes." + KEY_BRANDID;
        Cursor mCursor = database.query(true, join, columns, "exhibitor_nodes." + KEY_ROWID + "=" + rowId,
                null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * When no row matches, fillObj returns an ExhibitorNode that keeps its default field values.
     */
    public ExhibitorNode fetchObj(long rowId) {
        Cursor cur = fetch(rowId);
        ExhibitorNode obj = fillObj(cur);
        return obj;
    }

    //llenado de varios objetos provenientes de un cursor
    public ArrayList<ExhibitorNode> fillObjs(Cursor cur) {
        ArrayList<ExhibitorNode> objs = new ArrayList<ExhibitorNode>();
        if (cur.moveToFirst()) {
            do {
                ExhibitorNode obj = new ExhibitorNode();
                obj.id = cur.getInt(cur.getColumnIndex(KEY_EXHIBITORID));
                obj.id_pdv = cur.getInt(cur.getColumnIndex(KEY_NODEID));
                obj.id_brand = cur.getInt(cur.getColumnIndex(KEY_BRANDID));
                obj.exhibitor = cur.getString(cur.getColumnIndex(KEY_NAME));
                obj.brand = cur.getString(cur.getColumnIndex("brand"));
                obj.state = cur.getInt(cur.getColumnIndex(KEY_STATEID));
                obj.value = cur.getInt(cur.getColumnIndex(KEY_VALUE));
                obj.updated_by = cur.getInt(cur.getColumnIndex(KEY_UPDATEDBY));
                obj.updated_at = cur.getString(cur.getColumnIndex(KEY_UPDATEDAT));
                obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
                objs.add(obj);
            } while (cur.moveToNext());
        }
        return objs;
    }

    //llenado de un objetos provenientes de un cursor
    public ExhibitorNode fillObj(Cursor cur) {
        ExhibitorNode obj = new ExhibitorNode();
        if (cur.moveToFirst()) {
            do {
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.id_pdv = cur.getInt(cur.getColumnIndex(KEY_NODEID));
                obj.id_brand = cur.getInt(cur.getColumnIndex(KEY_BRANDID));
                obj.exhibitor = cur.getString(cur.getColumnIndex(KEY_NAME));
                obj.brand = cur.getString(cur.getColumnIndex("brand"));
                obj.state = cur.getInt(cur.getColumnIndex(KEY_STATEID));
                obj.value = cur.getInt(cur.getColumnIndex(KEY_VALUE));
                obj.updated_by = cur.getInt(cur.getColumnIndex(KEY_UPDATEDBY));
                obj.updated_at = cur.getString(cur.getColumnIndex(KEY_UPDATEDAT));
                obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
            } while (cur.moveToNext());
        }
        return obj;
    }

    /**
     * Returns the state_id of the first matching row, or -1 when no row matches. The three strings
     * are placed into the SQL unquoted.
     */
    public int getStateIdByExhibitorAndNode(String exhibitor_id, String brand_id, String node_id) {
        int value = -1;
        Cursor mCursor = database.query(true, "exhibitor_nodes",
                new String[]{KEY_STATEID},
                KEY_EXHIBITORID + "=" + exhibitor_id + " AND " + KEY_NODEID + "=" + node_id + " AND " + KEY_BRANDID + "=" + brand_id, null,
                null, null, null, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            value = mCursor.getInt(mCursor.getColumnIndex(KEY_STATEID));
        }
        return value;
    }

    /**
     * Shared by insert and update. The _id key is added only when rowId is above 0, so a rowId of
     * 0 inserts the row without an explicit key.
     */
    private ContentValues createContentValues(long rowId, String node_id, String exhibitor_id, String brand_id, String name,
                                              String state_id, String value, String updated_by, String updated_at, String created_at) {
        ContentValues values = new ContentValues();
        if (rowId > 0) {
            values.put(KEY_ROWID, rowId);
        }
        values.put(KEY_NODEID, node_id);
        values.put(KEY_EXHIBITORID, exhibitor_id);
        values.put(KEY_BRANDID, brand_id);
        values.put(KEY_NAME, name);
        values.put(KEY_STATEID, state_id);
        values.put(KEY_VALUE, value);
        values.put(KEY_UPDATEDBY, updated_by);
        values.put(KEY_UPDATEDAT, updated_at);
        values.put(KEY_CREATEDAT, created_at);
        return values;
    }

    private ContentValues createContentValues(long rowId, int node_id, int exhibitor_id, int brand_id, String name,
                                              int state_id, int value, int updated_by) {
        ContentValues values = new ContentValues();
        if (rowId > 0) {
            values.put(KEY_ROWID, rowId);
        }
        values.put(KEY_NODEID, node_id);
        values.put(KEY_EXHIBITORID, exhibitor_id);
        values.put(KEY_BRANDID, brand_id);
        values.put(KEY_NAME, name);
        values.put(KEY_STATEID, state_id);
        values.put(KEY_VALUE, value);
        values.put(KEY_UPDATEDBY, updated_by);
        return values;
    }

    /**
     * Holds only the three columns that updateValue changes, so every other column keeps its
     * value.
     */
    private ContentValues createContentValues(int value, int state_id, int updated_by) {
        ContentValues values = new ContentValues();
        values.put(KEY_VALUE, value);
        values.put(KEY_STATEID, state_id);
        values.put(KEY_UPDATEDBY, updated_by);
        return values;
    }
}
