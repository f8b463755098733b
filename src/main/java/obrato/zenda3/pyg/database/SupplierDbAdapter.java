/*
 * Keeps the suppliers table, each row an _id and a name, in step with a JSON list and reads it
 * back as Supplier objects. open() must run before any other call and close() after. loadFromJson
 * clears the table and reinserts every entry with the id it carries, and the fetch methods build
 * Supplier objects through fillObjs or fillObj. getExhibitorIdByName maps a name back to its _id.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pyg.model.Supplier;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private Context context;

	public SupplierDbAdapter(Context context) {
		this.context = context;
	}

	public SupplierDbAdapter open() throws SQLException {
		this.dbHelper = new DatabaseHelper(this.context);
		this.database = this.dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		this.dbHelper.close();
	}

	public long insert(String name) {
		ContentValues initialValues = createContentValues(0L, name);
		return this.database.insert("suppliers", null, initialValues);
	}

	public long insert(String name, long rowId) {
		ContentValues initialValues = createContentValues(rowId, name);
		return this.database.insert("suppliers", null, initialValues);
	}

	public boolean update(long rowId, String name) {
		ContentValues updateValues = createContentValues(rowId, name);
		return this.database.update("suppliers", updateValues, "_id=" + rowId, null) > 0;
	}

	/**
	 * Expects {"suppliers":[{"id":4,"name":"..."}]} and gives each row its JSON id, e.g. id 4
	 * becomes _id 4; an id of 0 or less lets the database choose. The delete and inserts run
	 * outside any transaction, so a JSONException on a later entry leaves the table cleared and
	 * only partly refilled.
	 */
	public void loadFromJson(JSONObject json) throws JSONException {
		JSONArray arr = json.getJSONArray("suppliers");

		deleteAll();

		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);

			insert(c.getString("name"), c.getInt("id"));
		}
	}

	public boolean delete(long rowId) {
		return this.database.delete("suppliers", "_id=" + rowId, null) > 0;
	}

	public boolean deleteAll() {
		return this.database.delete("suppliers", "_id<> 0", null) > 0;
	}

	/**
	 * Returns every supplier as a Supplier object, an empty list when the table is empty, and
	 * closes its cursor.
	 */
	public ArrayList<Supplier> fetchAll() {
		Cursor cur = this.database.query("suppliers", new String[] { "_id", "name" }, null, null, null, null, null);

		ArrayList<Supplier> objs = fillObjs(cur);
		cur.close();
		return objs;
	}

	/**
	 * The Supplier created here is replaced by the result of fillObj, which is an empty Supplier
	 * when no row matches.
	 */
	public Supplier fetchObj(long rowId) {

		Cursor cur = fetch(rowId);
		Supplier obj = fillObj(cur);
		cur.close();
		return obj;
	}

	public ArrayList<Supplier> fillObjs(Cursor cur) {
		ArrayList<Supplier> objs = new ArrayList();
		if (cur.moveToFirst()) {
			do {
				Supplier obj = new Supplier();

				obj.id = cur.getInt(cur.getColumnIndex("_id"));
				obj.name = cur.getString(cur.getColumnIndex("name"));

				objs.add(obj);
			} while (cur.moveToNext());
		}
		return objs;
	}

	/**
	 * Copies every row into the same Supplier, so the last row wins; an empty cursor returns a
	 * Supplier holding only its default field values.
	 */
	public Supplier fillObj(Cursor cur) {
		Supplier obj = new Supplier();
		if (cur.moveToFirst()) {
			do {
				obj.id = cur.getInt(cur.getColumnIndex("_id"));
				obj.name = cur.getString(cur.getColumnIndex("name"));
			} while (cur.moveToNext());
		}
		return obj;
	}

	public Cursor fetch(long rowId) throws SQLException {
		Cursor mCursor = this.database.query(true, "suppliers", new String[] { "_id", "name" }, "_id=" + rowId, null,
				null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Returns, as text, the _id of the first row whose name equals the argument exactly, or ""
	 * when none does.
	 */
	public String getExhibitorIdByName(String name) {
		String id = "";

		Cursor mCursor = this.database.query(true, "suppliers", new String[] { "_id" }, "name= ?",
				new String[] { String.valueOf(name) }, null, null, null, null);

		if ((mCursor != null) && (mCursor.moveToFirst())) {
			id = mCursor.getString(mCursor.getColumnIndex("_id"));
		}
		mCursor.close();
		return id;
	}

	private ContentValues createContentValues(long rowId, String name) {
		ContentValues values = new ContentValues();
		if (rowId > 0L) {
			values.put("_id", Long.valueOf(rowId));
		}
		values.put("name", name);

		return values;
	}
}
