/*
 * Maps Brand objects to rows of the brands table and back. open must run first to create the
 * helper and the writable database that the other methods use. Inserts and updates build their
 * values through createContentValues, and loadFromJson rebuilds the table from a brands array. The
 * fetch and lookup methods read rows into Brand objects or an id string, and all of them close
 * their cursors except fetch, whose caller owns the cursor.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pyg.model.Brand;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";

	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private Context context;

	public BrandDbAdapter(Context c) {
		this.context = c;
	}

	public BrandDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public long insert(String name) {

		// Passing 0 leaves _id out, so SQLite assigns the next autoincrement value.
		ContentValues initialValues = createContentValues(0, name);
		return database.insert(BrandDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}

	public long insert(String name, long rowId) {

		ContentValues initialValues = createContentValues(rowId, name);
		return database.insert(BrandDatabaseHelper.DATABASE_TABLE, null, initialValues);
	}

	public boolean update(long rowId, String name) {

		ContentValues updateValues = createContentValues(rowId, name);
		return database.update(BrandDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public void loadFromJson(JSONObject json) throws JSONException {

		JSONArray arr = json.getJSONArray("brands");

		// The table is cleared first, so it ends up holding only the JSON entries; an entry whose
		// id is 0 or less gets an assigned id.
		deleteAll();

		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);

			insert(c.getString("name"), c.getInt("id"));
		}
	}

	public boolean delete(long rowId) {
		return database.delete(BrandDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteAll() {
		// Removes every row whose _id is not 0 and returns true when any row was removed.
		return database.delete(BrandDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
	}

	public ArrayList<Brand> fetchAll() {
		Cursor cur = database.query(BrandDatabaseHelper.DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME }, null,
				null, null, null, null);
		ArrayList<Brand> objs = fillObjs(cur);
		cur.close();

		return objs;
	}

	public Cursor fetch(long rowId) throws SQLException {
		Cursor mCursor = database.query(true, BrandDatabaseHelper.DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME },
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Brand fetchObj(long rowId) {
		Cursor cur = fetch(rowId);

		Brand obj = fillObj(cur);
		cur.close();

		return obj;
	}

	public ArrayList<Brand> fillObjs(Cursor cur) {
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

	public Brand fillObj(Cursor cur) {
		Brand obj = new Brand();

		// Each row overwrites the same object, so the last row wins; with no row the Brand keeps
		// its default field values.
		if (cur.moveToFirst()) {
			do {
				obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
				obj.name = cur.getString(cur.getColumnIndex(KEY_NAME));
			} while (cur.moveToNext());
		}

		return obj;
	}

	public String getIdByName(String name) {
		Cursor mCursor = database.query(true, BrandDatabaseHelper.DATABASE_TABLE, new String[] { KEY_ROWID },
				KEY_NAME + "= ?", new String[] { name }, null, null, null, null);
		try {
			// Returns the first matching id as text, e.g. "7", or "" when no brand has that name;
			// the finally closes the cursor in both cases.
			if (mCursor != null && mCursor.moveToFirst()) {
				return mCursor.getString(mCursor.getColumnIndex(KEY_ROWID));
			} else {
				return "";
			}
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

	}

	private ContentValues createContentValues(long rowId, String name) {
		ContentValues values = new ContentValues();

		// Only positive ids are written: 5 stores _id 5, while 0 lets the database choose the id.
		if (rowId > 0) {
			values.put(KEY_ROWID, rowId);
		}

		values.put(KEY_NAME, name);

		return values;
	}
}
