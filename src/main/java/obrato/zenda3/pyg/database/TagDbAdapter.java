/*
 * Replaces the tags table's contents with the "tags" array from a JSON payload. It opens the
 * shared DatabaseHelper database and writes to the table named in TagDatabaseHelper. open must be
 * called before loadFromJson, insert or deleteAll.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NOMBRE = "nombre";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_SUBCATEGORY = "subcategory";

	private Context context = null;

	private SQLiteDatabase database;

	private DatabaseHelper dbHelper;

	public TagDbAdapter(Context context) {
		this.context = context;
	}

	public TagDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Stores _id exactly as given, so rows keep the tag ids from the server.
	 */
	public long insert(int _id, String nombre, String subcategory, String category) {
		ContentValues initialValues = createContentValues(_id, nombre, subcategory, category);
		return database.insert(TagDatabaseHelper.DATABASE_TABLE,
				null, initialValues);
	}
	

	/**
	 * An empty array throws before anything is deleted, so the stored tags are left unchanged.
	 * Otherwise each element's tag_id, tag, subcategory and category fill _id, nombre, subcategory
	 * and category. A bad element stops the loop after the earlier ones are stored.
	 */
	public void loadFromJson(JSONObject json) throws JSONException, Exception {
		JSONArray arr = json.getJSONArray("tags");
		if(arr.length() == 0){
			throw new Exception("No hay tags disponibles");
		}

		this.deleteAll();

		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);

			this.insert(c.getInt("tag_id"), c.getString("tag"),	c.getString("subcategory"), c.getString("category"));
		}

	}
	
	/**
	 * Rows whose _id is 0 are not matched by this filter and stay in the table.
	 */
	public boolean deleteAll() {
		return database.delete(TagDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
	}

	private ContentValues createContentValues(int _id, String nombre, String subcategory, String category) {
		ContentValues values = new ContentValues();
			values.put(KEY_ROWID, _id);
		values.put(KEY_NOMBRE, nombre);
		values.put(KEY_SUBCATEGORY, subcategory);
		values.put(KEY_CATEGORY, category);

		return values;
	}
}
