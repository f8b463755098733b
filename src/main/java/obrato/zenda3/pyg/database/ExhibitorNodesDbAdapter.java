/*
 * Keeps the exhibitor_nodes table in step with the app's SQLite database and turns its rows into
 * ExhibitorNode objects; each row ties an exhibitor_id to a node_id with a name, state_id, value,
 * updated_by and two timestamp strings. Callers must call open first, which sets the shared
 * database field every other method uses, and call close when done. Writes go through the
 * createContentValues overloads, which build the column map. Reads run a query and hand the cursor
 * to fillObjs or fillObj. loadFromJson replaces the whole table with the array under
 * "exhibitor_nodes".
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pyg.model.ExhibitorNode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorNodesDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NODEID = "node_id";
	public static final String KEY_EXHIBITORID = "exhibitor_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_STATEID = "state_id";
	public static final String KEY_VALUE = "value";
	public static final String KEY_UPDATEDBY = "updated_by";
	public static final String KEY_UPDATEDAT = "updated_at";
	public static final String KEY_CREATEDAT = "created_at";

	private static final String DATABASE_TABLE = "exhibitor_nodes";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private Context context;

	public ExhibitorNodesDbAdapter(Context cntx) {
		this.context = cntx;

	}

	/**
	 * Builds a new DatabaseHelper and takes a writable database from it. Until this runs the
	 * database field is null, so every query, insert, update or delete would throw. Returns this
	 * so the call can be chained after the constructor.
	 */
	public ExhibitorNodesDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Passes 0 as the row id, so createContentValues leaves _id out and SQLite picks it. Returns
	 * the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(String node_id, String exhibitor_id, String name,
			String state_id, String value, String updated_by,
			String updated_at, String created_at) {
		ContentValues initialValues = createContentValues(0, node_id,
				exhibitor_id, name, state_id, value, updated_by, updated_at,
				created_at);

		return database.insert(DATABASE_TABLE,
				null, initialValues);
	}
	
	/**
	 * Sets _id to id when id is above 0; for example 17 gives a row with _id 17. If a row with
	 * that _id already exists the insert fails and -1 comes back.
	 */
	public long insert(String node_id, String exhibitor_id, String name,
			String state_id, String value, String updated_by,
			String updated_at, String created_at, long id) {
		ContentValues initialValues = createContentValues(id, node_id,
				exhibitor_id, name, state_id, value, updated_by, updated_at,
				created_at);

		return database.insert(DATABASE_TABLE,
				null, initialValues);
	}

	/**
	 * Takes the numeric fields and does not set updated_at or created_at, so those columns get
	 * whatever the table gives them.
	 */
	public long insert(int node_id, int exhibitor_id, String name,
			int state_id, int value, int updated_by) {
		ContentValues initialValues = createContentValues(0, node_id,
				exhibitor_id, name, state_id, value, updated_by);

		return database.insert(DATABASE_TABLE,
				null, initialValues);
	}

	/**
	 * Also writes _id = rowId back into the same row. Returns true only when at least one row
	 * matched rowId.
	 */
	public boolean update(long rowId, String node_id, String exhibitor_id,
			String name, String state_id, String value, String updated_by,
			String updated_at, String created_at) {
		ContentValues updateValues = createContentValues(rowId, node_id,
				exhibitor_id, name, state_id, value, updated_by, updated_at,
				created_at);

		return database.update(DATABASE_TABLE,
				updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Matches rows by node_id and exhibitor_id rather than _id and changes only value, state_id
	 * and updated_by. Every matching row is changed, and false means none matched.
	 */
	public boolean updateValue(int value, int updated_by, int node_id, int exhibitor_id,int state_id) {
		ContentValues updateValues = createContentValues(value, state_id, updated_by);

		return database.update(DATABASE_TABLE,
				updateValues, "node_id="+node_id+" AND exhibitor_id="+exhibitor_id, null) > 0;
	}

	/**
	 * getJSONArray throws before deleteAll when the key is missing, so the table is then left as
	 * it was. After the delete no transaction wraps the loop, so a JSONException on entry 3 of 5
	 * leaves only the first two entries stored. Each entry gets a fresh _id from SQLite.
	 */
	public void loadFromJson(JSONObject obj) throws JSONException {
		JSONArray arr = obj.getJSONArray("exhibitor_nodes");
		this.deleteAll();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);
			this.insert(c.getString("node_id"), c.getString("exhibitor_id"),
					c.getString("name"), c.getString("state_id"),
					c.getString("value"), c.getString("updated_by"),
					c.getString("updated_at"), c.getString("created_at"));
		}
	}

	public boolean delete(long rowId) {
		return database.delete(DATABASE_TABLE,
				KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * The pdv_id argument is compared with the node_id column.
	 */
	public boolean deleteByPdvIdAndExhibitorId(int pdv_id,int exhibitor_id){
		return database.delete(DATABASE_TABLE, KEY_NODEID + "=" + pdv_id + " AND "+ KEY_EXHIBITORID +" = " + exhibitor_id, null) > 0;
	}

	/**
	 * Removes every row whose _id is not 0. Returns false when nothing was removed, as on an empty
	 * table.
	 */
	public boolean deleteAll() {

		return database.delete(DATABASE_TABLE,
				KEY_ROWID + "<> 0", null) > 0;

	}

	/**
	 * The cursor is read into a list by fillObjs; an empty table gives an empty list.
	 */
	public ArrayList<ExhibitorNode> fetchAll() {
		Cursor cur = database.query(
				DATABASE_TABLE, new String[] {
						DATABASE_TABLE + ".* " },
				null, null, null, null, null);
		ArrayList<ExhibitorNode> objs = this.fillObjs(cur);
		return objs;
	}
	
	public ArrayList<ExhibitorNode> fetchByPdvId(int pdv_id) {
		
		Cursor cur = database.query(
				DATABASE_TABLE, new String[] {
						DATABASE_TABLE + ".* " },
						KEY_NODEID + "=" + pdv_id, null, null, null, null);
		ArrayList<ExhibitorNode> objs = this.fillObjs(cur);
		return objs;
	}
	
	/**
	 * Same as fetchByPdvId but leaves out rows whose state_id is 2.
	 */
	public ArrayList<ExhibitorNode> fetchActiveByPdvId(int pdv_id) {
		
		Cursor cur = database.query(
				DATABASE_TABLE, new String[] {
						DATABASE_TABLE + ".* " },
						KEY_NODEID + "=" + pdv_id+" AND "+KEY_STATEID+"<> 2", null, null, null, null);
		ArrayList<ExhibitorNode> objs = this.fillObjs(cur);
		return objs;
	}

	/**
	 * Returns the cursor positioned on the matching row; with no match the cursor is empty. The
	 * caller owns the cursor.
	 */
	public Cursor fetch(long rowId) throws SQLException {

		Cursor mCursor =

		database.query(true, DATABASE_TABLE,
				new String[] { DATABASE_TABLE
						+ ".* " }, KEY_ROWID + "=" + rowId, null, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Delegates to fetch and fillObj. With no row for rowId the result is a new ExhibitorNode with
	 * default fields.
	 */
	public ExhibitorNode fetchObj(long rowId) {
		ExhibitorNode obj = new ExhibitorNode();
		Cursor cur = this.fetch(rowId);
		return this.fillObj(cur);
	}

	/**
	 * Walks every row from the first. Here id is filled from the exhibitor_id column and id_pdv
	 * from node_id, so the ids in the list are exhibitor ids, not _id values.
	 */
	public ArrayList<ExhibitorNode> fillObjs(Cursor cur) {
		ArrayList<ExhibitorNode> objs = new ArrayList<ExhibitorNode>();
		if (cur.moveToFirst()) {
			do {
				ExhibitorNode obj = new ExhibitorNode();
				obj.id = cur.getInt(cur.getColumnIndex(KEY_EXHIBITORID));
				obj.id_pdv = cur.getInt(cur.getColumnIndex(KEY_NODEID));
				obj.exhibitor = cur.getString(cur.getColumnIndex(KEY_NAME));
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

	/**
	 * Loops over all rows but overwrites one object, so with several rows the fields come from the
	 * last one. Unlike fillObjs, id is read from _id here.
	 */
	public ExhibitorNode fillObj(Cursor cur) {
		ExhibitorNode obj = new ExhibitorNode();

		if (cur.moveToFirst()) {
			do {

				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.id_pdv = cur.getInt(cur.getColumnIndex(KEY_NODEID));
				obj.exhibitor = cur.getString(cur.getColumnIndex(KEY_NAME));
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
	 * The two arguments go into the SQL text unquoted, so they are expected to be numeric strings.
	 * Returns the state_id of the first matching row, or -1 when no row matches.
	 */
	public int getStateIdByExhibitorAndNode(String exhibitor_id, String node_id) {

		Cursor mCursor =

				database.query(true, DATABASE_TABLE,
						new String[] {KEY_STATEID},KEY_EXHIBITORID+"=" + exhibitor_id + " AND "+KEY_NODEID+"=" +node_id, null, null, null,
						null, null);
		if (mCursor != null) {
			if(mCursor.moveToFirst()){
				return mCursor.getInt(mCursor.getColumnIndex(KEY_STATEID));
			}
			else{
				return -1;
			}
		}else{
			return -1;
			}

	}

	/**
	 * A rowId above 0 adds an explicit _id. A rowId of 0 or less leaves _id out, so inserts get an
	 * automatic id.
	 */
	private ContentValues createContentValues(long rowId, String node_id,
			String exhibitor_id, String name, String state_id, String value,
			String updated_by, String updated_at, String created_at) {
		ContentValues values = new ContentValues();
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
	
	private ContentValues createContentValues(long rowId, int node_id,
			int exhibitor_id, String name, int state_id, int value,
			int updated_by) {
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
	 * Builds only the three columns updateValue changes, leaving the rest of the row untouched.
	 */
	private ContentValues createContentValues(int value, int state_id, int updated_by) {
		ContentValues values = new ContentValues();
		values.put(KEY_VALUE, value);
		values.put(KEY_STATEID, state_id);
		values.put(KEY_UPDATEDBY, updated_by);
		return values;
	}

}
