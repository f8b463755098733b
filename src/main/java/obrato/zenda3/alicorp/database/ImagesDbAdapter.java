/*
 * Stores image records in the images table and uses the uploaded flag to track which ones are
 * still pending. After open(), callers insert a record per picture and read pending ones with
 * fetchAllNotUploaded or countUnUploaded. setUploaded flips the flag by row id or by src, and
 * deletions remove records by id, by pdv_id, or by pdv_id with form and category. Cursor-returning
 * methods hand the cursor to the caller, and close() releases the helper.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ImagesDbAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_PDV = "pdv";
	public static final String KEY_PDVID = "pdv_id";
	public static final String KEY_FORMULARIOID = "formulario_id";
	public static final String KEY_CATEGORIA = "categoria";
	public static final String KEY_REFERENCIAID = "referencia_id";
	public static final String KEY_SRC = "src";
	public static final String KEY_NAME = "name";
	public static final String KEY_UPLOADED = "uploaded";


	/**
	 * Null until open() runs; every method except the constructor needs them.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	public ImagesDbAdapter(Context context) {

		this.context = context;

	}

	public ImagesDbAdapter open() throws SQLException {

		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;

	}

	public void close() {

		dbHelper.close();

	}

	/**
	 * Passes rowId 0 so SQLite assigns _id, and leaves uploaded out so its default of 0 marks the
	 * image as pending. Returns the new id, or -1 on failure.
	 */
	public long insert(String src, String name, String categoria, int formulario_id, int referencia_id, int pdv_id) {

		ContentValues initialValues = createContentValues(0, src, name, categoria, formulario_id, referencia_id, pdv_id);
		return database.insert(ImagesDatabaseHelper.DATABASE_TABLE, null, initialValues);

	}

	/**
	 * Takes every id as a string plus an explicit uploaded flag and rowId. A positive rowId is
	 * stored as _id, and if that _id already exists the insert fails and returns -1.
	 */
	public long insert(String src, String name, String categoria, String formulario_id, String referencia_id, String pdv_id, int uploaded, long rowId) {

		ContentValues initialValues = createContentValues(rowId, src, name, categoria, formulario_id, referencia_id, pdv_id, uploaded);
		return database.insert(ImagesDatabaseHelper.DATABASE_TABLE, null, initialValues);

	}

	/**
	 * True when the row exists; repeating the call still returns true, because update counts
	 * matched rows, not changed values.
	 */
	public boolean setUploaded(long rowId) {

		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_UPLOADED, 1);
		return database.update(ImagesDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;

	}

	/**
	 * Marks every row with this src, so all records sharing one path are flagged together; src is
	 * bound as an argument.
	 */
	public boolean setUploaded(String src) {

		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_UPLOADED, 1);
		return database.update(ImagesDatabaseHelper.DATABASE_TABLE, updateValues, KEY_SRC + "= ?", new String[] { String.valueOf(src) }) > 0;

	}
	
	/**
	 * Counts pending images that have a real path: src must be non-null and non-empty and uploaded
	 * must be 0. The cursor is closed here, unlike in the fetch methods.
	 */
	public int countUnUploaded() {

		int count = 0;
		Cursor mCursor = database.query(ImagesDatabaseHelper.DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SRC }, KEY_SRC + " is not null" + " AND " + KEY_UPLOADED + " = 0" + " AND " + KEY_SRC + " <> ''", null, null, null, null);
		count = mCursor.getCount();
		mCursor.close();
		return count;

	}
	
	/**
	 * Runs the statement exactly as given through execSQL, which returns no rows, so any result a
	 * query would produce is discarded.
	 */
	public void queryValues(String query) {

		database.execSQL(query);

	}
	
	public boolean delete(long rowId) {

		return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;

	}

	public boolean deleteAll() {

		// Under autoincrement, _id starts at 1 and rowIds are only stored when positive, so the
		// _id <> 0 test matches every row.
		return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;

	}

	public boolean deleteByPdvId(String pdv_id) {

		// Removes all images of one pdv_id; true when at least one row was deleted.
		return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_PDVID + "=?", new String[] { String.valueOf(pdv_id) }) > 0;

	}

	public boolean deleteByPdvIdAndFormId(String pdv_id, String formulario_id) {

		return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_PDVID + "=? AND " + KEY_FORMULARIOID + " = ?", new String[] { String.valueOf(pdv_id), String.valueOf(formulario_id) }) > 0;

	}

	public boolean deleteByPdvIdAndFormIdAndCategory(int pdv_id, int formulario_id, String category) {

		// The ints are written into the SQL while category is bound, so a category containing
		// quotes still matches literally.
		return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_PDVID + "=" + pdv_id + " AND " + KEY_FORMULARIOID + " = " + formulario_id + " AND " + KEY_CATEGORIA + " = ?", new String[] { String.valueOf(category) }) > 0;

	}

	/**
	 * Returns every row with a non-null src, uploaded or not, with the cursor before its first
	 * row; the caller moves and closes it.
	 */
	public Cursor fetchAll() {

		return database.query(ImagesDatabaseHelper.DATABASE_TABLE, new String[] { 
				KEY_ROWID, 
				KEY_NAME, 
				KEY_CATEGORIA, 
				KEY_PDV,
				KEY_SRC,
				KEY_UPLOADED,
			}, KEY_SRC + " is not null " 
				, null, null, null, null);

	}
	
	/**
	 * Unlike countUnUploaded, this filter lets an empty src through, so the cursor can hold more
	 * rows than that count reports.
	 */
	public Cursor fetchAllNotUploaded() {

		return database.query(ImagesDatabaseHelper.DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SRC }, KEY_SRC + " is not null " + " and " + KEY_UPLOADED + " = 0", null, null, null, null);

	}
	
	/**
	 * Same pending filter, limited to one pdv_id bound as an argument.
	 */
	public Cursor fetchAllNotUploadedByNodeId(String node_id) {

		return database.query(ImagesDatabaseHelper.DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SRC }, KEY_SRC + " is not null " + " and " + KEY_UPLOADED + " = 0 AND " + KEY_PDVID + " = ?", new String[] { String.valueOf(node_id) }, null, null, null);

	}

	public Cursor fetch(long rowId) throws SQLException {

		Cursor mCursor = database.query(true, ImagesDatabaseHelper.DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SRC }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		// When the id is missing, moveToFirst fails and the empty cursor is returned anyway; check
		// getCount before reading and close the cursor when done.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * String variant of fetch that binds the id instead of writing it into the SQL.
	 */
	public Cursor fetch(String rowId) throws SQLException {

		Cursor mCursor = database.query(true, ImagesDatabaseHelper.DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SRC }, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Row for the first insert; uploaded is left out so the column default applies.
	 */
	private ContentValues createContentValues(long rowId, String src, String name, String categoria, int formulario_id, int referencia_id, int pdv_id) {

		ContentValues values = new ContentValues();
		if (rowId > 0) {

			values.put(KEY_ROWID, rowId);

		}

		values.put(KEY_SRC, src);
		values.put(KEY_NAME, name);
		values.put(KEY_PDVID, pdv_id);
		values.put(KEY_CATEGORIA, categoria);
		values.put(KEY_FORMULARIOID, formulario_id);
		values.put(KEY_REFERENCIAID, referencia_id);
		return values;

	}
	
	/**
	 * Row for the string-id insert; SQLite integer affinity stores numeric strings such as "12" as
	 * integers in the integer columns.
	 */
	private ContentValues createContentValues(long rowId, String src, String name, String categoria, String formulario_id, String referencia_id, String pdv_id, int uploaded) {

		ContentValues values = new ContentValues();
		if (rowId > 0) {

			values.put(KEY_ROWID, rowId);

		}

		values.put(KEY_SRC, src);
		values.put(KEY_NAME, name);
		values.put(KEY_PDVID, pdv_id);
		values.put(KEY_CATEGORIA, categoria);
		values.put(KEY_FORMULARIOID, formulario_id);
		values.put(KEY_REFERENCIAID, referencia_id);
		values.put(KEY_UPLOADED, uploaded);
		return values;

	}

}
