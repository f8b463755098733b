/*
 * Fills the forms_tags link table from JSON and clears it, using a writable database obtained in
 * open(). open() must run before insert, loadFromJson or deleteAll, and close() releases the
 * helper. FormDbAdapter reads this table through its joins and through getMaxVal and getMinVal.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormTagDbAdapter {

	public static final String KEY_IDFORM = "id_form"; // integer
	public static final String KEY_IDTAG = "id_tag"; // integer
	public static final String KEY_MAXVAL = "maxval";
	public static final String KEY_MINVAL = "minval";
	public static final String KEY_ORDERING = "ordering";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	public FormTagDbAdapter(Context context) {

		this.context = context;

	}

	public FormTagDbAdapter open() throws SQLException {

		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;

	}

	public void close() {

		dbHelper.close();

	}

	/**
	 * maxval and minval arrive as strings, and SQLite type affinity turns numeric text into REAL
	 * in the double columns. Returns -1 when the insert fails.
	 */
	public long insert(int id_form, int id_tag, String maxval, String minval, int ordering) {

		ContentValues initialValues = createContentValues(id_form, id_tag, maxval, minval, ordering);
		return database.insert(FormTagDatabaseHelper.DATABASE_TABLE, null, initialValues);

	}

	public void loadFromJson(JSONObject json) throws JSONException, Exception {

		JSONArray arr = json.getJSONArray("forms_tags");
		JSONObject c;

		// An empty array aborts before deleteAll, so the current rows are kept.
		if (arr.length() == 0) {

			throw new Exception("No hay datos disponibles");

		}

		deleteAll();

		for (int i = 0; i < arr.length(); i++) {

			c = arr.getJSONObject(i);

			// Each element needs form_id, tag_id and ordering as integers plus maxval and minval.
			// A missing key throws a JSONException after the old rows are already gone.
			insert(c.getInt("form_id"), c.getInt("tag_id"), c.getString("maxval"), c.getString("minval"), c.getInt("ordering"));

		}

	}

	public boolean deleteAll() {

		// Deletes every row whose id_tag is not 0.
		return database.delete(FormTagDatabaseHelper.DATABASE_TABLE, KEY_IDTAG + "<> 0", null) > 0;

	}


	private ContentValues createContentValues(int id_form, int id_tag, String maxval, String minval, int ordering) {

		ContentValues values = new ContentValues();
		values.put(KEY_IDTAG, id_tag);
		values.put(KEY_IDFORM, id_form);
		values.put(KEY_MAXVAL, maxval);
		values.put(KEY_MINVAL, minval);
		values.put(KEY_ORDERING, ordering);
		return values;

	}

}
