/*
 * Reads and writes the exhibitor_nodes table through SQLiteDatabase and turns its rows into
 * ExhibitorNode objects. open() must be called first, since it creates the helper and the database
 * handle that the queries and writes use, and close() releases it. loadFromJson replaces the
 * table's contents with a server array. The insert and update overloads build ContentValues
 * through matching createContentValues helpers, and the list queries and fetchObj turn cursors
 * into objects through fillObjs or fillObj. Filters are built by concatenating the given values
 * into the SQL text.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.alicorp.model.ExhibitorNode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sqlite adapter para la entidad N exhibiciones
 * id
 * node_id <---------------> pdv_id
 * exhibitor_id
 * state_id
 * value
 * updated_by
 * updated_at
 * created_at
 */
public class ExhibitorNodesDbAdapter {
    /**
     * Column names used both to build ContentValues and to find cursor columns; they must match
     * the CREATE statement in ExhibitorNodesDatabaseHelper, since getColumnIndex returns -1 for a
     * name it does not find.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";
	public static final String KEY_NODEID = "node_id";
	public static final String KEY_EXHIBITORID = "exhibitor_id";
	public static final String KEY_STATEID = "state_id";
	public static final String KEY_VALUE = "value";
	public static final String KEY_UPDATEDBY = "updated_by";
	public static final String KEY_UPDATEDAT = "updated_at";
	public static final String KEY_CREATEDAT = "created_at";

    /**
     * Both stay null until open() runs, and every query or write goes through database.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private Context context;

    public ExhibitorNodesDbAdapter(Context context){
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

    //Crear nuevo registro
    public long insert(String node_id,String exhibitor_id,String name,String state_id,String value,String updated_by,String updated_at,String created_at) {
        // A rowId of 0 leaves _id out, so SQLite assigns the next autoincrement id; the return is
        // that id, or -1 if the insert fails, for example when a not-null column receives null.
        ContentValues initialValues = createContentValues(0,node_id,exhibitor_id,name,state_id,value,updated_by,updated_at,created_at);
        return database.insert(ExhibitorNodesDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    //Crear nuevo registro, con rowId
    public long insert(String node_id,String exhibitor_id,String name,String state_id,String value,String updated_by,String updated_at,String created_at,long rowId) {
        // A positive rowId is written as _id; if a row with that _id already exists the insert
        // fails and returns -1.
        ContentValues initialValues = createContentValues(rowId,node_id,exhibitor_id,name,state_id,value,updated_by,updated_at,created_at);
        return database.insert(ExhibitorNodesDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    public long insert(int node_id, int exhibitor_id, String name, int state_id, int value, int updated_by) {
        // This overload never sets updated_at or created_at, so both stay NULL, which the schema
        // allows for those two columns.
        ContentValues initialValues = createContentValues(0, node_id, exhibitor_id, name, state_id, value, updated_by);
        return database.insert(ExhibitorNodesDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    public boolean update(long rowId, String node_id,String exhibitor_id,String name,String state_id,String value,String updated_by,String updated_at,String created_at)
    {
        ContentValues updateValues = createContentValues(rowId,node_id,exhibitor_id,name,state_id,value,updated_by,updated_at,created_at);
        // All columns are rewritten, _id included when rowId is positive; true means at least one
        // row with that rowId was changed.
        return database.update(ExhibitorNodesDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean updateValue(int value,int updated_by, int node_id,int exhibitor_id,int state_id)
    {
        // Here state_id is a new value to store, not part of the filter: updateValue(5, 9, 12, 3,
        // 1) sets value 5, state 1 and updated_by 9 on every row with node_id 12 and exhibitor_id
        // 3, and returns false if none matched. The helper takes its arguments in the order value,
        // state, updated_by.
        ContentValues updateValues = createContentValues(value, state_id,updated_by);
        return database.update(
                ExhibitorNodesDatabaseHelper.DATABASE_TABLE,
                updateValues,
                KEY_NODEID + "=" + node_id + " AND " + KEY_EXHIBITORID + "=" + exhibitor_id,null) > 0;
    }

    public void loadFromJson(JSONObject json) throws JSONException {
        // Reading the array first means a missing "exhibitor_nodes" key throws before any row is
        // deleted.
        JSONArray arr = json.getJSONArray("exhibitor_nodes");
        // The table is emptied and refilled, so it ends up holding just the array's rows; ids in
        // the JSON are not read, so each row gets a fresh _id. If an element lacks one of the
        // eight keys, getString throws and the rows inserted so far remain.
        deleteAll();
        for(int i = 0; i < arr.length(); i++)
        {
            JSONObject c = arr.getJSONObject(i);
            insert(c.getString("node_id"), c.getString("exhibitor_id"), c.getString("name"), c.getString("state_id"), c.getString("value"), c.getString("updated_by"), c.getString("updated_at"), c.getString("created_at"));
        }
    }

    //DELETE
    public boolean delete(long rowId)
    {
        return database.delete(ExhibitorNodesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deleteByPdvIdAndExhibitorId(int pdv_id, int exhibitor_id)
    {
        // pdv_id is matched against the node_id column; every row with both ids is removed.
        return database.delete(ExhibitorNodesDatabaseHelper.DATABASE_TABLE, KEY_NODEID + "=" + pdv_id + " AND " + KEY_EXHIBITORID + " = " + exhibitor_id, null) > 0;
    }

    public boolean deleteAll()
    {
        // The condition matches every row with a non-zero _id, which covers autoincrement ids
        // since they start at 1; it returns false when the table was already empty.
        return database.delete(ExhibitorNodesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
    }

    //Devuelve todos los registros
    public ArrayList<ExhibitorNode> fetchAll() {

        // The single column "exhibitor_nodes.* " expands to every column of the table, which
        // fillObjs then reads by name.
        Cursor cur = database.query(ExhibitorNodesDatabaseHelper.DATABASE_TABLE,
                new String[] {
                    ExhibitorNodesDatabaseHelper.DATABASE_TABLE + ".* "
                        },
                null, null, null, null, null);

        ArrayList<ExhibitorNode> objs = fillObjs(cur);
        return objs;
    }

    public ArrayList<ExhibitorNode> fetchByPdvId(int pdv_id) {
        // Rows are selected by node_id, the column this adapter treats as the PDV id.
        Cursor cur = database.query(ExhibitorNodesDatabaseHelper.DATABASE_TABLE,
                new String[] {
                    ExhibitorNodesDatabaseHelper.DATABASE_TABLE + ".* "
                        },
                KEY_NODEID +"="+ pdv_id, null, null, null, null);

        ArrayList<ExhibitorNode> objs = fillObjs(cur);
        return objs;
    }

    // Excluye los registros con estado 2
    public ArrayList<ExhibitorNode> fetchActiveByPdvId(int pdv_id) {
        Cursor cur = database.query(ExhibitorNodesDatabaseHelper.DATABASE_TABLE,
                new String[] {
                    ExhibitorNodesDatabaseHelper.DATABASE_TABLE + ".* "
                        },
                KEY_NODEID +"="+ pdv_id + " AND "+KEY_STATEID +"<> 2", null, null, null, null);

        ArrayList<ExhibitorNode> objs = fillObjs(cur);
        return objs;
    }

    public Cursor fetch(long rowId) throws SQLException {

        // The cursor is left on its first row, or holds no row when rowId is absent; the caller
        // must close it.
        Cursor mCursor = database.query(true, ExhibitorNodesDatabaseHelper.DATABASE_TABLE,
                new String[] {
                    ExhibitorNodesDatabaseHelper.DATABASE_TABLE + ".* "
                        },
                KEY_ROWID + " = " + rowId, null, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;

    }

    //Lee un registro
    public ExhibitorNode fetchObj(long rowId){

        // fillObj moves the cursor back to the first row itself, so it does not depend on the
        // positioning done by fetch.
        Cursor cur = this.fetch(rowId);
        ExhibitorNode obj = fillObj(cur);

        return obj;
    }

    //Llenar multiples campos del objeto
    public ArrayList<ExhibitorNode> fillObjs(Cursor cur) {
        ArrayList<ExhibitorNode> objs = new ArrayList<ExhibitorNode>();

        // An empty cursor yields an empty list; each row becomes a new ExhibitorNode.
        if (cur.moveToFirst()) {
            do{
                ExhibitorNode obj = new ExhibitorNode();
                // id toma el exhibitor_id, no el _id de la fila
                obj.id = cur.getInt(cur.getColumnIndex(KEY_EXHIBITORID));
                obj.id_pdv = cur.getInt(
                        cur.getColumnIndex(KEY_NODEID));
                obj.exhibitor = cur.getString(cur.getColumnIndex(KEY_NAME));
                obj.state = cur.getInt(cur.getColumnIndex(KEY_STATEID));
                obj.value = cur.getInt(cur.getColumnIndex(KEY_VALUE));
                obj.updated_by = cur.getInt(cur.getColumnIndex(KEY_UPDATEDBY));
                obj.updated_at = cur.getString(cur.getColumnIndex(KEY_UPDATEDAT));
                obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));

                objs.add(obj);
            }while (cur.moveToNext());
        }

        return objs;
    }

    //Llenar uno o mas campos del objeto
    public ExhibitorNode fillObj(Cursor cur) {
        ExhibitorNode obj = new ExhibitorNode();

        // Every row overwrites the same object, so with several rows the last one's values remain;
        // with none, the object keeps its default field values. Unlike fillObjs, id here comes
        // from _id.
        if (cur.moveToFirst()) {

            do{
                obj.id=cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.id_pdv = cur.getInt(
                        cur.getColumnIndex(KEY_NODEID));
                obj.exhibitor = cur.getString(cur.getColumnIndex(KEY_NAME));
                obj.state = cur.getInt(cur.getColumnIndex(KEY_STATEID));
                obj.value = cur.getInt(cur.getColumnIndex(KEY_VALUE));
                obj.updated_by = cur.getInt(cur.getColumnIndex(KEY_UPDATEDBY));
                obj.updated_at = cur.getString(cur.getColumnIndex(KEY_UPDATEDAT));
                obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
            }while (cur.moveToNext());
        }
        return obj;
    }

    public int getStateIdByExhibitorAndNode(String exhibitor_id, String node_id) {
        // Both ids are pasted into the SQL as text, so they must be numeric strings; the first
        // matching row's state is returned, or -1 when there is none.
        Cursor mCursor = database.query(true, ExhibitorNodesDatabaseHelper.DATABASE_TABLE,
                new String[] {
                        KEY_STATEID
                },
                KEY_EXHIBITORID + "=" + exhibitor_id +" AND " + KEY_NODEID + "=" + node_id,
                null, null, null, null, null);

        int val = -1;
        if (mCursor != null && mCursor.moveToFirst()) {
            val = mCursor.getInt(mCursor.getColumnIndex(KEY_STATEID));
        }
        return val;
    }

    //Crear un content
    private ContentValues createContentValues(long rowId, String node_id,String exhibitor_id,String name,String state_id,String value,String updated_by,String updated_at,String created_at) {
        ContentValues values = new ContentValues();
        // A rowId of 0 or less leaves _id unset so SQLite can choose it.
        if (rowId > 0)
            values.put(KEY_ROWID, rowId);
        values.put(KEY_NODEID, node_id);
        values.put(KEY_EXHIBITORID, exhibitor_id);
        values.put(KEY_NAME, name);
        values.put(KEY_STATEID, state_id);
        values.put(KEY_VALUE, value);
        values.put(KEY_UPDATEDBY, updated_by);
        values.put(KEY_UPDATEDAT, updated_at);
        values.put(KEY_CREATEDAT, created_at);

        return values;
    }

    private ContentValues createContentValues(long rowId,int node_id, int exhibitor_id, String name, int state_id, int value, int updated_by) {
        ContentValues values = new ContentValues();
        if (rowId > 0)
            values.put(KEY_ROWID, rowId);
        values.put(KEY_NODEID, node_id);
        values.put(KEY_EXHIBITORID, exhibitor_id);
        values.put(KEY_NAME, name);
        values.put(KEY_STATEID, state_id);
        values.put(KEY_VALUE, value);
        values.put(KEY_UPDATEDBY, updated_by);

        return values;
    }

    /**
     * Builds only the three columns updateValue changes, so the other columns keep their stored
     * values.
     */
    private ContentValues createContentValues(int value, int state_id,int updated_by) {
        ContentValues values = new ContentValues();
        values.put(KEY_VALUE, value);
        values.put(KEY_STATEID, state_id);
        values.put(KEY_UPDATEDBY, updated_by);
        return values;
    }

}
