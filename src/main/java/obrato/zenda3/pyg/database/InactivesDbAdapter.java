/*
 * Stores which tags are switched off at which nodes, as plain pairs of node and tag ids. open()
 * sets the database field, and loadFromJson replaces the whole table from JSON. isInactive answers
 * for a single pair with the same count test that FormDbAdapter's inactive subquery uses.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InactivesDbAdapter {
	public static final String KEY_NODEID = "node_id";
	public static final String KEY_TAGID = "tag_id";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	public InactivesDbAdapter(Context context) {
		this.context = context;
	}

	public InactivesDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public long insert(int node_id, int tag_id) {
		ContentValues initialValues = createContentValues(node_id, tag_id);

		return database.insert(InactivesDatabaseHelper.DATABASE_TABLE, null,
				initialValues);
	}

	/**
	 * Unlike the other loaders, this one has no empty check: an empty tags_inactives array clears
	 * the table and inserts nothing.
	 */
	public void loadFromJson(JSONObject json) throws JSONException{
		JSONArray arr = json.getJSONArray("tags_inactives");
		
		deleteAll();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);
			insert(c.getInt("node_id"), c.getInt("tag_id"));

		}
	}

	/**
	 * Deletes every pair whose node_id is not 0.
	 */
	public boolean deleteAll() {
		return database.delete(InactivesDatabaseHelper.DATABASE_TABLE, KEY_NODEID + "<> 0",
				null) > 0;
	}

	public Cursor fetchAll() {
		return database.query(InactivesDatabaseHelper.DATABASE_TABLE,
				new String[] { KEY_NODEID,KEY_TAGID}, null, null, null,
				null, null);
	}
	
	/**
	 * Returns true when at least one row holds this node and tag, so duplicate rows still give
	 * true. The finally block closes the cursor even if getCount throws.
	 */
	public boolean isInactive(int node_id, int tag_id) throws SQLException {

		Cursor mCursor =

				database.query(true, InactivesDatabaseHelper.DATABASE_TABLE, new String[] {
						KEY_NODEID, KEY_TAGID }, KEY_NODEID + "=" + node_id + " AND " + KEY_TAGID + "=" + tag_id,
						null, null, null, null, null);

		try {
			return mCursor.getCount() > 0;
		} finally {
			mCursor.close();
		}
	}

	private ContentValues createContentValues(int node_id, int tag_id) {
		ContentValues values = new ContentValues();
		values.put(KEY_NODEID, node_id);
		values.put(KEY_TAGID, tag_id);
		return values;
	}

}
