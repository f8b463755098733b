/*
 * Keeps a local list of image files, each tied to a node, form, tag and category, and tracks
 * upload with the uploaded flag (0 or 1). After open() sets the database field, rows are added
 * with insert, marked with setUploaded, counted or listed with the not-uploaded queries, and
 * removed by id, node, form or category. The fetch methods return open cursors that the caller
 * owns, while countUnUploaded closes its own.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ImagesDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_PDVID = "pdv_id";
	public static final String KEY_PDV = "pdv";
	public static final String KEY_CATEGORIA = "categoria";
	public static final String KEY_FORMULARIOID = "formulario_id";
	public static final String KEY_REFERENCIAID = "referencia_id";
	public static final String KEY_SRC = "src";
	public static final String KEY_NAME = "name";
	public static final String KEY_UPLOADED = "uploaded";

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
	 * Always passes rowId 0, so _id comes from autoincrement and uploaded takes its default of 0.
	 */
	public long insert(String src, String name, String categoria, int formulario_id,
			int referencia_id, int pdv_id) {
		ContentValues initialValues = createContentValues(0, src, name, categoria,
				formulario_id, referencia_id, pdv_id);
		return database.insert(ImagesDatabaseHelper.DATABASE_TABLE, null,
				initialValues);
	}
	
	/**
	 * Restores a full row: a positive rowId keeps that _id, and uploaded is written as given. The
	 * ids arrive as strings and are stored in the integer columns.
	 */
	public long insert(String src, String name, String categoria, String formulario_id,
			String referencia_id, String pdv_id, int uploaded, long rowId) {
		ContentValues initialValues = createContentValues(rowId, src, name, categoria, formulario_id, referencia_id, pdv_id, uploaded);
		return database.insert(ImagesDatabaseHelper.DATABASE_TABLE, null,
				initialValues);
	}
	
	/**
	 * Returns true when a row with this _id existed and was marked as uploaded.
	 */
	public boolean setUploaded(long rowId){
        ContentValues updateValues = new ContentValues();
        updateValues.put(KEY_UPLOADED, 1);
        
        return database.update(ImagesDatabaseHelper.DATABASE_TABLE ,updateValues,KEY_ROWID + "=" + rowId ,null) > 0;
    }
	
	/**
	 * Marks every row with this src, not just one, and returns true if any row matched.
	 */
	public boolean setUploaded(String src){
        ContentValues updateValues = new ContentValues();
        updateValues.put(KEY_UPLOADED, 1);
        
        return database.update(ImagesDatabaseHelper.DATABASE_TABLE ,updateValues,KEY_SRC + "= ?" ,new String[] { String.valueOf(src) }) > 0;
    }		
	
	/**
	 * Counts the rows still waiting for upload, skipping a null or empty src. The cursor is closed
	 * before the count is returned.
	 */
	public int countUnUploaded() {
		Cursor cursor = database.query(ImagesDatabaseHelper.DATABASE_TABLE,
				new String[] { KEY_ROWID,KEY_SRC }, KEY_SRC + " is not null AND " + KEY_UPLOADED + " = 0 AND " + KEY_SRC + " <> ''", null, null,
				null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * Runs the statement as-is through execSQL, which returns no rows, so only statements with no
	 * result fit here.
	 */
	public void queryValues(String query) {

		database.execSQL(query);
		
	}
	
	public boolean delete(long rowId) {
		return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Removes every row whose _id is not 0. Autoincrement ids start at 1, so this covers all
	 * generated ids.
	 */
	public boolean deleteAll() {
		return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0",
				null) > 0;
	}
	
	public boolean deleteByPdvId(String pdv_id) {
		return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_PDVID + "=?", new String[] { pdv_id }) > 0;
	}
	
	public boolean deleteByPdvIdAndFormId(String pdv_id, String formulario_id) {
		return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_PDVID + "=? AND " + KEY_FORMULARIOID + " = ?", new String[] { pdv_id, formulario_id }) > 0;
	}
	
	/**
	 * pdv_id and formulario_id are written into the SQL text, and only category is bound as an
	 * argument.
	 */
	public boolean deleteByPdvIdAndFormIdAndCategory(int pdv_id, int formulario_id, String category) {
		return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_PDVID + "=" + pdv_id + " AND " + KEY_FORMULARIOID + " = " + formulario_id + " AND " + KEY_CATEGORIA + " = ?", new String[] { String.valueOf(category) }) > 0;
	}

	/**
	 * Lists every row with a non-null src, uploaded or not.
	 */
	public Cursor fetchAll() {
		return database.query(ImagesDatabaseHelper.DATABASE_TABLE,
				new String[] { KEY_ROWID,KEY_NAME,KEY_CATEGORIA,KEY_PDV,KEY_SRC,KEY_UPLOADED }, KEY_SRC + " is not null ", null, null,
				null, null);
	}
	
	/**
	 * Unlike countUnUploaded, this does not exclude an empty src. Its row count can therefore be
	 * larger than that method's result.
	 */
	public Cursor fetchAllNotUploaded() {
		return database.query(ImagesDatabaseHelper.DATABASE_TABLE,
				new String[] { KEY_ROWID,KEY_SRC }, KEY_SRC + " is not null " + " and " + KEY_UPLOADED + " = 0", null, null,
				null, null);
	}
	
	public Cursor fetchAllNotUploadedByNodeId(String node_id) {
		return database.query(ImagesDatabaseHelper.DATABASE_TABLE,
				new String[] { KEY_ROWID,KEY_SRC }, KEY_SRC + " is not null " + " and " + KEY_UPLOADED + " = 0 AND " + KEY_PDVID + " = ?", new String[] { node_id }, null,
				null, null);
	}
	
	/**
	 * Moves the cursor to the first row. For an unknown id the cursor is empty and moveToFirst
	 * returns false.
	 */
	public Cursor fetch(long rowId) throws SQLException {

		Cursor mCursor =

		database.query(true, ImagesDatabaseHelper.DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_SRC }, KEY_ROWID + "=" + rowId, null, null,
				null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Works like fetch(long) but binds the id as an argument instead of writing it into the SQL.
	 */
	public Cursor fetch(String rowId) throws SQLException {

		Cursor mCursor =

		database.query(true, ImagesDatabaseHelper.DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_SRC }, KEY_ROWID + "=?", new String[] { rowId }, null,
				null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Used by the short insert. uploaded is not put, so the column default of 0 applies.
	 */
	private ContentValues createContentValues(long rowId, String src, String name,
			String categoria, int formulario_id, int referencia_id, int pdv_id) {
		ContentValues values = new ContentValues();
		if(rowId > 0)
			values.put(KEY_ROWID, rowId);
		values.put(KEY_SRC, src);
		values.put(KEY_NAME, name);
		values.put(KEY_PDVID, pdv_id);
		values.put(KEY_CATEGORIA, categoria);
		values.put(KEY_FORMULARIOID, formulario_id);
		values.put(KEY_REFERENCIAID, referencia_id);
		return values;
	}

	/**
	 * Used by the full insert, and the only builder that puts uploaded explicitly.
	 */
	private ContentValues createContentValues(long rowId, String src, String name,
			String categoria, String formulario_id, String referencia_id,
			String pdv_id, int uploaded) {
		ContentValues values = new ContentValues();
		if(rowId > 0)
			values.put(KEY_ROWID, rowId);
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
