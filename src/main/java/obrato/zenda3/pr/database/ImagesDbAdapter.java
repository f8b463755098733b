/*
 * Keeps image paths for a node, form and category in the images table and tracks which ones were
 * uploaded. Rows added through the int insert start with uploaded at its default 0. setUploaded
 * sets the flag to 1, by row id or by path, and countUnUploaded and fetchAllNotUploadedByNodeId
 * pick the rows still at 0. open() must come before any call, and close() releases the helper.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ImagesDbAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_PDV = "pdv";
    public static final String KEY_PDVID = "pdv_id";
    public static final String KEY_CATEGORIA = "categoria";
    public static final String KEY_FORMULARIOID = "formulario_id";
    public static final String KEY_REFERENCIAID = "referencia_id";
    public static final String KEY_SRC = "src";
    public static final String KEY_NAME = "name";
    public static final String KEY_UPLOADED = "uploaded";

    /**
     * Null until open() runs, which every query and write here needs first.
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
     * Passes rowId 0, so _id is left to AUTOINCREMENT. The pdv column is never set here and stays
     * NULL.
     */
    public long insert(String src, String name, String categoria, int formulario_id, int referencia_id, int pdv_id) {
        ContentValues initialValues = createContentValues(0, src, name, categoria, formulario_id, referencia_id, pdv_id);
        long nid = database.insert(ImagesDatabaseHelper.DATABASE_TABLE, null, initialValues);
        return nid;
    }

    /**
     * Writes a full row, including uploaded and, when rowId is above 0, the given _id. The ids
     * arrive as strings and go into integer columns, where SQLite stores numeric text as integers.
     */
    public long insert(String src, String name, String categoria, String formulario_id, String referencia_id, String pdv_id, int uploaded, long rowId) {
        ContentValues initialValues = createContentValues(rowId, src, name, categoria, formulario_id, referencia_id, pdv_id, uploaded);
        long nid = database.insert(ImagesDatabaseHelper.DATABASE_TABLE, null, initialValues);
        return nid;
    }

    /**
     * True when a row with rowId existed; marking an already uploaded row still reports true.
     */
    public boolean setUploaded(long rowId) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(KEY_UPLOADED, 1);
        return database.update(ImagesDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Marks every row with exactly this path, so duplicate paths are all flagged by one call. The
     * path is bound as a ? argument.
     */
    public boolean setUploaded(String src) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(KEY_UPLOADED, 1);
        return database.update(ImagesDatabaseHelper.DATABASE_TABLE, updateValues, KEY_SRC + "= ?", new String[]{String.valueOf(src)}) > 0;
    }

    /**
     * A row counts only when src is neither NULL nor empty and uploaded is 0. The cursor is closed
     * before returning, so only the number leaves.
     */
    public int countUnUploaded() {
        String table = ImagesDatabaseHelper.DATABASE_TABLE;

        Cursor cursor = database.query(table, new String[]{KEY_ROWID, KEY_SRC},
                KEY_SRC + " is not null AND " + KEY_UPLOADED + " = 0 AND " + KEY_SRC + " <> ''",
                null, null, null, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Runs the caller's statement unchanged through execSQL, which takes a single statement that
     * returns no rows.
     */
    public void queryValues(String query) {
        database.execSQL(query);
    }

    public boolean delete(long rowId) {
        return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * _id <> 0 matches every autoincrement id, because those start above 0.
     */
    public boolean deleteAll() {
        return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
    }

    /**
     * pdv_id is concatenated, so it must be a number literal. The result is true when at least one
     * image was removed.
     */
    public boolean deleteByPdvId(String pdv_id) {
        return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_PDVID + "=" + pdv_id, null) > 0;
    }

    /**
     * Removes the images of one form at one node; both ids must be number literals.
     */
    public boolean deleteByPdvIdAndFormId(String pdv_id, String formulario_id) {
        return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_PDVID + "=" + pdv_id + " AND " + KEY_FORMULARIOID + " = " + formulario_id, null) > 0;
    }

    /**
     * Removes the images of one form's category at one node. The category is bound as a ?
     * argument, and the two ids are ints.
     */
    public boolean deleteByPdvIdAndFormIdAndCategory(int pdv_id, int formulario_id, String category) {
        return database.delete(ImagesDatabaseHelper.DATABASE_TABLE, KEY_PDVID + "=" + pdv_id + " AND " + KEY_FORMULARIOID + " = " + formulario_id + " AND " + KEY_CATEGORIA + " = ?", new String[]{String.valueOf(category)}) > 0;
    }

    /**
     * Returns rows whether or not they were uploaded, in no requested order; the caller closes the
     * cursor.
     */
    public Cursor fetchAll() {
        String table = ImagesDatabaseHelper.DATABASE_TABLE;

        return database.query(table, new String[]{KEY_ROWID, KEY_NAME, KEY_CATEGORIA, KEY_PDV, KEY_SRC, KEY_UPLOADED},
                KEY_SRC + " is not null ",
                null, null, null, null);

    }

    /**
     * Unlike countUnUploaded, this does not exclude empty src strings, so for the same node it can
     * return more rows than that count includes.
     */
    public Cursor fetchAllNotUploadedByNodeId(String node_id) {
        String table = ImagesDatabaseHelper.DATABASE_TABLE;

        return database.query(table, new String[]{KEY_ROWID, KEY_SRC},
                KEY_SRC + " is not null  and " + KEY_UPLOADED + " = 0 AND " + KEY_PDVID + " = " + node_id,
                null, null, null, null);

    }

    /**
     * Distinct lookup by _id, positioned on the first row. An id that does not exist leaves a
     * cursor with no row to read.
     */
    public Cursor fetch(long rowId) throws SQLException {
        String table = ImagesDatabaseHelper.DATABASE_TABLE;

        Cursor mCursor =
                database.query(true, table, new String[]{KEY_ROWID,  KEY_SRC},
                        KEY_ROWID + "=" + rowId,
                        null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Same as fetch(long), but rowId goes into the WHERE text as given, so it must be a number
     * literal.
     */
    public Cursor fetch(String rowId) throws SQLException {
        String table = ImagesDatabaseHelper.DATABASE_TABLE;

        Cursor mCursor =
                database.query(true, table, new String[]{KEY_ROWID,  KEY_SRC},
                        KEY_ROWID + "=" + rowId,
                        null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Leaves uploaded out so the column default 0 applies.
     */
    private ContentValues createContentValues(long rowId, String src, String name, String categoria, int formulario_id, int referencia_id, int pdv_id) {
        ContentValues values = new ContentValues();
        if (rowId > 0) values.put(KEY_ROWID, rowId);
        values.put(KEY_SRC, src);
        values.put(KEY_NAME, name);
        values.put(KEY_PDVID, pdv_id);
        values.put(KEY_CATEGORIA, categoria);
        values.put(KEY_FORMULARIOID, formulario_id);
        values.put(KEY_REFERENCIAID, referencia_id);
        return values;
    }

    /**
     * A rowId of 0 or less leaves _id to AUTOINCREMENT, as in the other overload.
     */
    private ContentValues createContentValues(long rowId, String src, String name, String categoria, String formulario_id, String referencia_id, String pdv_id, int uploaded) {
        ContentValues values = new ContentValues();
        if (rowId > 0) values.put(KEY_ROWID, rowId);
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
