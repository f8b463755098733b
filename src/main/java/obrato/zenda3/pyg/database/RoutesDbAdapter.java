/*
 * Manages rows of the routes table, each an _id and a nombre, through a database opened by open()
 * and released by close(), which must bracket every other call. Writes go through
 * createContentValues, which adds _id only when a positive id is given. Reads return Cursors the
 * caller must close, and getRouteId picks a single route id.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class RoutesDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NOMBRE = "nombre";
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private Context context;

	public RoutesDbAdapter(Context context) {
		this.context = context;
	}

	public RoutesDbAdapter open() throws SQLException {
		this.dbHelper = new DatabaseHelper(this.context);
		this.database = this.dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		this.dbHelper.close();
	}

	public long insert(String nombre) {
		ContentValues initialValues = createContentValues(0L, nombre);
		return this.database.insert("routes", null, initialValues);
	}

	/**
	 * With a positive rowId the row gets that _id; 0 or less lets the database assign one.
	 */
	public long insert(String nombre, long rowId) {
		ContentValues initialValues = createContentValues(rowId, nombre);
		return this.database.insert("routes", null, initialValues);
	}

	public boolean update(long rowId, String nombre) {
		ContentValues updateValues = createContentValues(rowId, nombre);
		return this.database.update("routes", updateValues, "_id=" + rowId, null) > 0;
	}

	/**
	 * Returns only the column-list prefix; a caller must append a VALUES clause, e.g. VALUES
	 * (3,'A'), before passing it to queryValues.
	 */
	public static String insertStatement() {
		return "INSERT INTO routes (_id,nombre) ";
	}

	public void queryValues(String query) {
		this.database.execSQL(query);
	}

	public boolean delete(long rowId) {
		return this.database.delete("routes", "_id=" + rowId, null) > 0;
	}

	/**
	 * Matches every row whose _id is not 0; returns false when nothing was removed, e.g. on an
	 * empty table.
	 */
	public boolean deleteAll() {
		return this.database.delete("routes", "_id<> 0", null) > 0;
	}

	/**
	 * Sorted by nombre; the caller must close the cursor.
	 */
	public Cursor fetchAll() {
		return this.database.query("routes", new String[] { "_id", "nombre" }, null, null, null, null, "nombre");
	}

	public Cursor fetch(long rowId) throws SQLException {
		Cursor mCursor = this.database.query(true, "routes", new String[] { "_id", "nombre" }, "_id=" + rowId, null,
				null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Takes the first row the LIMIT 1 query yields, with no ordering, and returns its _id as text,
	 * or null when the table is empty.
	 */
	public String getRouteId() throws SQLException {
		String id = null;
		Cursor mCursor = this.database.query(true, "routes", new String[] { "_id" }, null, null, null, null, null, "1");

		if (mCursor.moveToFirst()) {
			int val = mCursor.getColumnIndex("_id");
			id = String.valueOf(mCursor.getString(val));
		}

		return id;
	}

	private ContentValues createContentValues(long rowId, String nombre) {
		ContentValues values = new ContentValues();
		if (rowId > 0L) {
			values.put("_id", Long.valueOf(rowId));
		}
		values.put("nombre", nombre);

		return values;
	}
}
