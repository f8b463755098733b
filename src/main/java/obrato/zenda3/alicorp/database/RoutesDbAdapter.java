/*
 * Reads and writes the routes table, whose name comes from RoutesDatabaseHelper, through a
 * DatabaseHelper opened in open(). Callers must call open() before any other method and close()
 * afterwards. Insert and update build their values in createContentValues. Bulk loads can instead
 * append values to insertStatement() and run the result through queryValues.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class RoutesDbAdapter {

    public static final String KEY_NOMBRE = "nombre";
    public static final String KEY_ROWID = "_id";

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context context;

    public RoutesDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must run first, because database stays null until here. Returns this so that opening can be
     * chained.
     */
    public RoutesDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public long insert(String nombre) {
        ContentValues initialValues = createContentValues(0, nombre);
        return database.insert(RoutesDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    /**
     * A rowId above 0 keeps the caller's id as _id; 0 lets SQLite assign one.
     */
    public long insert(String nombre, long rowId) {
        ContentValues initialValues = createContentValues(rowId, nombre);
        return database.insert(RoutesDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }

    public boolean update(long rowId, String nombre) {
        ContentValues updateValues = createContentValues(rowId, nombre);
        return database.update(RoutesDatabaseHelper.DATABASE_TABLE, updateValues, KEY_ROWID + "="+rowId, null) >0;
    }

    /**
     * Returns only the prefix of an insert. The caller appends the rest, for example VALUES
     * (3,'Norte'), and runs the result with queryValues.
     */
    public static String insertStatement() {
        return "INSERT INTO " + RoutesDatabaseHelper.DATABASE_TABLE +" (_id,nombre) ";
    }

    public void queryValues(String query){
        database.execSQL(query);
    }

    public boolean delete(long rowId){
        return database.delete(RoutesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deleteAll(){
        return database.delete(RoutesDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;
    }


    /**
     * Rows come back sorted by nombre, and the caller closes the cursor.
     */
    public Cursor fetchAll() {
        return database.query(RoutesDatabaseHelper.DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NOMBRE},
                null, null, null, null, KEY_NOMBRE);

    }

    public Cursor fetch(long rowId) throws SQLException {
        Cursor mCursor = database.query(true, RoutesDatabaseHelper.DATABASE_TABLE,
                new String[] {
                        KEY_ROWID, KEY_NOMBRE
                }, KEY_ROWID + "=" + rowId, null,
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Uses LIMIT 1 with no ORDER BY, so SQLite decides which route's _id is returned. It returns
     * null when the table is empty.
     */
    public String getRouteId() throws SQLException {
        String s = null;
        Cursor mCursor = database.query(true, RoutesDatabaseHelper.DATABASE_TABLE,
                new String[] {
                        KEY_ROWID
                }, null, null,
                null, null, null, "1");
        if (mCursor.moveToFirst()) {
            int val = mCursor.getColumnIndex(KEY_ROWID);
            s = String.valueOf(mCursor.getString(val));
        }
        return s;
    }

    private ContentValues createContentValues(long rowId, String nombre) {
        ContentValues values = new ContentValues();
        if (rowId > 0) values.put(KEY_ROWID, rowId);
        values.put(KEY_NOMBRE, nombre);
        return values;
    }


}
