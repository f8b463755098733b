/*
 * Maintains tags_inactives: loadFromJson replaces its contents with a JSON list of node and tag
 * pairs, and isInactive checks one pair. open() must run first to get the writable database, and
 * close() releases the helper.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InactivesDbAdapter {

	public static final String KEY_NODEID = "node_id"; // integer
	public static final String KEY_TAGID = "tag_id"; // integer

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
		return database.insert(InactivesDatabaseHelper.DATABASE_TABLE, null, initialValues);

	}

	/**
	 * Unlike the forms loaders, this does not reject an empty array: deleteAll still runs and the
	 * table ends up empty. A missing tags_inactives key throws before anything is deleted.
	 */
	public void loadFromJson(JSONObject json) throws JSONException {

		JSONArray arr = json.getJSONArray("tags_inactives");
		JSONObject c;

		deleteAll();

		for (int i = 0; i < arr.length(); i++) {

			c = arr.getJSONObject(i);

			// Each element needs integer node_id and tag_id; a bad element throws after the table
			// was already cleared.
			insert(c.getInt("node_id"), c.getInt("tag_id"));

		}

	}

	public boolean deleteAll() {

		// Matches every row whose node_id is not 0.
		return database.delete(InactivesDatabaseHelper.DATABASE_TABLE, KEY_NODEID + "<> 0", null) > 0;

	}

	/**
	 * Returns all pairs with the cursor before its first row; the caller closes it.
	 */
	public Cursor fetchAll() {

		return database.query(InactivesDatabaseHelper.DATABASE_TABLE, new String[] { 
				KEY_NODEID, 
				KEY_TAGID
			}, 
			null, null, null, null, null);

	}

	/**
	 * True when at least one row holds this exact node and tag, so duplicates still give true.
	 */
	public boolean isInactive(int node_id, int tag_id ) throws SQLException {

		Cursor mCursor = database.query(true, InactivesDatabaseHelper.DATABASE_TABLE, new String[] { 
					KEY_NODEID, 
					KEY_TAGID
				}, 
					KEY_NODEID + "=" + node_id + " AND " + KEY_TAGID + "=" + tag_id, null, null, null, null, null);

		// finally closes the cursor after the return value is computed, and also when getCount
		// throws.
		try {
			return  mCursor.getCount() > 0;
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
