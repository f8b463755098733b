/*
 * Reads and writes rows of the checkouts table, which records a user, pdv_id, formulario_id,
 * referencia_id and category together with a value, text, file path, route, coordinates, an active
 * flag and a creation time. A caller builds the adapter with a Context and calls open() before
 * anything else, because every query goes through the database field that open() fills. It then
 * uses the insert, update, delete and fetch methods, and calls close() at the end. The batch
 * insert turns Checkout objects into rows, and fillObjs turns full rows back into Checkout
 * objects. Methods that return a Cursor leave closing it to the caller, while the list and value
 * methods close their own cursors.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.alicorp.model.Checkout;

import java.util.ArrayList;
import java.util.Date;

public class RelevosDbAdapter {
    public static final String KEY_ROWID = "_id";
    public static final String KEY_USUARIO = "usuario_id";
    public static final String KEY_PDVID = "pdv_id";
    public static final String KEY_CATEGORY = "categoria";
    public static final String KEY_FORMULARIOID = "formulario_id";
    public static final String KEY_REFERENCIAID = "referencia_id";
    public static final String KEY_VALOR = "valor";
    public static final String KEY_TEXTO = "texto";
    public static final String KEY_FILEPATH = "filepath";
    public static final String KEY_ROUTEID = "route_id";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_CREATEDAT = "created_at";
    public static final String KEY_ACTIVE = "active";

    /**
     * Stays null until open() runs, so calling any query method before open() throws
     * NullPointerException.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context context;

    public RelevosDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns this, so a caller can write new RelevosDbAdapter(ctx).open() and keep the opened
     * adapter.
     */
    public RelevosDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();

        return this;
    }

    /**
     * Closes the helper that open() created; if open() was never called, dbHelper is still null
     * and this throws.
     */
    public void close() {
        dbHelper.close();
    }

    public void insert(ArrayList<Checkout> objs){
        // Inactive objects are always written. For example, an active object with valor 0, tipo 1
        // and texto "" is skipped, but the same object with valor 2.5 is written.
        for (Checkout obj : objs) {
            // Active entries are stored only when they carry a value, text or one of the special types
            if (!obj.active || (obj.valor > 0 || obj.tipo == 3 || obj.tipo == 8 || !obj.texto.equals("")))
                this.insert(obj.id_usuario, obj.id_pdv, obj.categoria, obj.id_formulario, obj.id_tag, obj.valor, obj.texto, obj.texto, obj.id_ruta, obj.lat, obj.lng, obj.active);
        }
    }

    /**
     * Uses the native int, double and boolean types, so active is stored as 1 or 0, which is what
     * fillObjs tests. Unlike the String overloads, it does not write created_at. It returns the
     * new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(int usuario_id, int pdv_id, String categoria, int formulario_id, int referencia_id, double valor, String texto, String filepath, int id_ruta, String lat, String lng, boolean active) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_USUARIO, usuario_id);
        initialValues.put(KEY_PDVID, pdv_id);
        initialValues.put(KEY_CATEGORY, categoria);
        initialValues.put(KEY_REFERENCIAID, referencia_id);
        initialValues.put(KEY_FORMULARIOID, formulario_id);
        initialValues.put(KEY_VALOR, valor);
        initialValues.put(KEY_TEXTO, texto);
        initialValues.put(KEY_FILEPATH, filepath);
        initialValues.put(KEY_ACTIVE, active);
        initialValues.put(KEY_ROUTEID, id_ruta);
        initialValues.put(KEY_LAT, lat);
        initialValues.put(KEY_LNG, lng);
        return database.insert("checkouts", null, initialValues);
    }

    /**
     * A rowId above 0 is written as an explicit _id, while 0 lets SQLite assign the next id.
     */
    public long insert(String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath, long rowId) {
        ContentValues initialValues = createContentValues(rowId, usuario_id, pdv_id, categoria, formulario_id, referencia_id, valor, texto, filepath);
        return database.insert("checkouts", null, initialValues);
    }

    /**
     * Always passes rowId 0, so SQLite picks the _id; route_id is added to the shared fields.
     */
    public long insert(String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath, String ruta_id) {
        ContentValues initialValues = createContentValues(0, usuario_id, pdv_id, categoria, formulario_id, referencia_id, valor, texto, filepath, ruta_id);
        return database.insert("checkouts", null, initialValues);
    }

    /**
     * Also stores active as the given int; a row stored with 1 reads back as active == true in
     * fillObjs.
     */
    public long insert(String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath, String ruta_id, int active) {
        ContentValues initialValues = createContentValues(0, usuario_id, pdv_id, categoria, formulario_id, referencia_id, valor, texto, filepath, ruta_id, active);
        return database.insert("checkouts", null, initialValues);
    }

    /**
     * Overwrites every column that createContentValues sets on row rowId. Because that helper
     * stamps the current time, created_at is reset on each update. An empty filepath leaves the
     * stored path unchanged, because that column is then left out of the update. The method
     * returns true when at least one row changed.
     */
    public boolean update(long rowId, String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath) {
        ContentValues updateValues = createContentValues(rowId, usuario_id, pdv_id, categoria, formulario_id, referencia_id, valor, texto, filepath);
        return database.update("checkouts", updateValues, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Writes the new name into the texto column of every row whose filepath equals old_filename,
     * and returns true if any row matched.
     */
    public boolean updateFilename(String old_filename, String filename) {
        ContentValues values = new ContentValues();
        values.put(KEY_TEXTO, filename);
        return database.update("checkouts", values, KEY_FILEPATH + "=?", new String[]{String.valueOf(old_filename)}) > 0;
    }

    /**
     * Runs raw SQL through execSQL. It returns no rows, so it suits statements such as bulk
     * INSERT, UPDATE or DELETE.
     */
    public void queryValues(String query) {
        database.execSQL(query);
    }

    public boolean delete(long rowId) {
        return database.delete("checkouts", KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Deletes every row whose _id is not 0, and returns true when at least one row was removed.
     */
    public boolean deleteAll() {
        return database.delete("checkouts", KEY_ROWID + "<> 0", null) > 0;
    }

    public boolean deleteByPdvId(String pdv_id) {
        return database.delete("checkouts", KEY_PDVID + "=?", new String[]{pdv_id}) > 0;
    }

    public boolean deleteByPdvIdAndFormId(String pdv_id, String form_id) {
        return database.delete("checkouts", KEY_PDVID + "=? AND " + KEY_FORMULARIOID + "=?", new String[]{pdv_id, form_id}) > 0;
    }

    /**
     * The two ids are concatenated into the SQL as numbers, while category is passed as a bound
     * argument.
     */
    public boolean deleteByPdvIdAndFormIdAndCategory(int pdv_id, int form_id, String category) {
        return database.delete("checkouts", KEY_PDVID + "=" + pdv_id + " AND " + KEY_FORMULARIOID + "=" + form_id + " AND " + KEY_CATEGORY + "= ?", new String[]{String.valueOf(category)}) > 0;
    }

    public boolean deleteByPdvIdAndFormIdAndTagId(int pdv_id, int form_id, int tag_id) {
        return database.delete("checkouts", KEY_PDVID + "=" + pdv_id + " AND " + KEY_FORMULARIOID + "=" + form_id + " AND " + KEY_REFERENCIAID + "=" + tag_id, null) > 0;
    }

    /**
     * Selects "*" so that fillObjs finds every column it reads. The cursor is closed here after it
     * has been converted.
     */
    public ArrayList<Checkout> fetchAll() {
        Cursor cur = database.query("checkouts", new String[]{"*"}, null, null, null, null, null);
        ArrayList<Checkout> objs = fillObjs(cur);
        cur.close();
        return objs;
    }

    /**
     * Returns all columns for one pdv_id as Checkout objects, and gives an empty list when nothing
     * matches.
     */
    public ArrayList<Checkout> fetchByNodeId(String pdv_id) {
        Cursor cur = database.query(true, "checkouts", new String[]{"*"}, "pdv_id=?", new String[]{pdv_id}, null, null, null, null);
        ArrayList<Checkout> objs = fillObjs(cur);
        cur.close();
        return objs;
    }

    /**
     * The cursor must contain every column read below. Cursors from fetch, fetchByFormularioId,
     * fetchByFormularioIdAndPdvIdAndCategory and fetchByPdvId project only nine columns and lack
     * route_id, active, lat, lng and created_at. An empty cursor gives an empty list. The cursor
     * is left open for the caller to close.
     */
    public ArrayList<Checkout> fillObjs(Cursor cur) {

        ArrayList<Checkout> objs = new ArrayList<>();

        if (cur.moveToFirst()) {
            do {
                Checkout obj = new Checkout();
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.id_usuario = cur.getInt(cur.getColumnIndex(KEY_USUARIO));
                obj.id_pdv = cur.getInt(cur.getColumnIndex(KEY_PDVID));
                obj.id_ruta = cur.getInt(cur.getColumnIndex(KEY_ROUTEID));
                obj.categoria = cur.getString(cur.getColumnIndex(KEY_CATEGORY));
                obj.id_formulario = cur.getInt(cur.getColumnIndex(KEY_FORMULARIOID));
                obj.id_tag = cur.getInt(cur.getColumnIndex(KEY_REFERENCIAID));
                obj.valor = cur.getDouble(cur.getColumnIndex(KEY_VALOR));
                obj.texto = cur.getString(cur.getColumnIndex(KEY_TEXTO));
                obj.filename = cur.getString(cur.getColumnIndex(KEY_FILEPATH));
                // A stored 1 maps to true; 0, or any other value, maps to false.
                obj.active = (cur.getInt(cur.getColumnIndex(KEY_ACTIVE)) == 1);
                obj.lat = cur.getString(cur.getColumnIndex(KEY_LAT));
                obj.lng = cur.getString(cur.getColumnIndex(KEY_LNG));
                obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));

                objs.add(obj);
            } while (cur.moveToNext());
        }

        return objs;

    }

    /**
     * Returns one row for each distinct pdv_id, so three rows for pdv 7 and two for pdv 9 give two
     * rows. The caller must close the cursor.
     */
    public Cursor fetchPdvIds() {
        return database.query(true, "checkouts", new String[]{KEY_PDVID}, null, null, null, null, null, null);
    }

    /**
     * The returned cursor is already moved to its first row. It is positioned past the end when no
     * row has that _id, so check getCount() before reading. The caller must close it.
     */
    public Cursor fetch(long rowId) throws SQLException {
        Cursor mCursor = database.query(true, "checkouts", new String[]{
                KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH
        }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchByFormularioId(String form_id) {
        Cursor mCursor = database.query(true, "checkouts", new String[]{
                KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH
        }, KEY_FORMULARIOID + "=?", new String[]{form_id}, null, null, null, null
        );
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchByFormularioIdAndPdvId(String form_id, String pdv_id) {
        // Selects "*", so unlike the narrower fetches this cursor can be passed to fillObjs.
        Cursor mCursor = database.query(true, "checkouts", new String[]{"*"}, (KEY_FORMULARIOID + "=? AND " + KEY_PDVID + "=?"), new String[]{form_id, pdv_id}, null, null, null, null
        );
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchByFormularioIdAndPdvIdAndCategory(String form_id, String pdv_id, String category) {
        Cursor mCursor = database.query(true, "checkouts", new String[]{
                KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH
        }, (KEY_FORMULARIOID + "=? AND " + KEY_PDVID + "=? AND " + KEY_CATEGORY + " = ?"), new String[]{form_id, pdv_id, String.valueOf(category)}, null, null, null, null
        );
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchByPdvId(String pdv_id) {
        Cursor mCursor = database.query(true, "checkouts", new String[]{
                KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH
        }, KEY_PDVID + "=?", new String[]{pdv_id}, null, null, null, null
        );
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns valor from the first matching row, read as a string, so a stored 5.0 comes back as
     * "5.0". It returns "" when nothing matches. With no ORDER BY, SQLite decides which row is
     * first when several match.
     */
    public String getValueByPdvIdFormIdAndTagId(String node_id, String form_id, String tag_id) {
        Cursor mCursor = database.query(true, "checkouts", new String[]{
                KEY_VALOR
        }, KEY_PDVID + "=? AND " + KEY_FORMULARIOID + "=? AND " + KEY_REFERENCIAID + "=?", new String[]{node_id, form_id, tag_id}, null, null, null, null
        );
        if (mCursor != null && mCursor.moveToFirst()) {
            String value = mCursor.getString(mCursor.getColumnIndex(KEY_VALOR));
            mCursor.close();
            return value;
        }
        mCursor.close();
        return "";
    }

    /**
     * Returns the number of rows for the pdv_id, for example 0 when none exist. The cursor is
     * closed before returning.
     */
    public int getCountByPdvId(String pdv_id) {
        Cursor mCursor = database.query(true, "checkouts", new String[]{
                KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH
        }, KEY_PDVID + "=?", new String[]{pdv_id}, null, null, null, null
        );
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        int count = mCursor.getCount();
        mCursor.close();
        return count;
    }

    /**
     * Sets lat and lng on every row of the pdv_id and returns how many rows changed.
     */
    public long setLocation(String pdv_id, String lat, String lng) {
        ContentValues values = new ContentValues();
        values.put(KEY_LAT, lat);
        values.put(KEY_LNG, lng);
        return database.update("checkouts", values, KEY_PDVID + "=?", new String[]{pdv_id});
    }

    /**
     * Shared by the String insert and the update. A rowId of 0 or less leaves _id for SQLite to
     * assign.
     */
    private ContentValues createContentValues(long rowId, String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath) {
        ContentValues values = new ContentValues();
        if (rowId > 0) {
            values.put(KEY_ROWID, rowId);
        }
        values.put(KEY_USUARIO, usuario_id);
        values.put(KEY_PDVID, pdv_id);
        values.put(KEY_FORMULARIOID, formulario_id);
        values.put(KEY_CATEGORY, categoria);
        values.put(KEY_REFERENCIAID, referencia_id);
        values.put(KEY_VALOR, valor);
        values.put(KEY_TEXTO, texto);
        // Leaving out an empty filepath keeps the column's default on insert and the stored value
        // on update. A null filepath would throw here.
        if (!filepath.equals("")) {
            values.put(KEY_FILEPATH, filepath);
        }
        // Stored as epoch milliseconds in text form, for example "1700000000000", on every insert
        // and every update built by this method.
        values.put(KEY_CREATEDAT, String.valueOf(new Date().getTime()));

        return values;
    }

    /**
     * Same fields as the nine-argument version, plus route_id.
     */
    private ContentValues createContentValues(long rowId, String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath, String ruta_id) {
        ContentValues values = new ContentValues();
        if (rowId > 0) {
            values.put(KEY_ROWID, rowId);
        }
        values.put(KEY_USUARIO, usuario_id);
        values.put(KEY_PDVID, pdv_id);
        values.put(KEY_FORMULARIOID, formulario_id);
        values.put(KEY_CATEGORY, categoria);
        values.put(KEY_REFERENCIAID, referencia_id);
        values.put(KEY_VALOR, valor);
        values.put(KEY_TEXTO, texto);
        if (!filepath.equals("")) {
            values.put(KEY_FILEPATH, filepath);
        }
        values.put(KEY_ROUTEID, ruta_id);
        values.put(KEY_CREATEDAT, String.valueOf(new Date().getTime()));

        return values;
    }

    /**
     * Same fields as the ten-argument version, plus the active flag.
     */
    private ContentValues createContentValues(long rowId, String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath, String ruta_id, int active) {
        ContentValues values = new ContentValues();
        if (rowId > 0) {
            values.put(KEY_ROWID, rowId);
        }
        values.put(KEY_USUARIO, usuario_id);
        values.put(KEY_PDVID, pdv_id);
        values.put(KEY_FORMULARIOID, formulario_id);
        values.put(KEY_CATEGORY, categoria);
        values.put(KEY_REFERENCIAID, referencia_id);
        values.put(KEY_VALOR, valor);
        values.put(KEY_TEXTO, texto);
        if (!filepath.equals("")) {
            values.put(KEY_FILEPATH, filepath);
        }
        values.put(KEY_ROUTEID, ruta_id);
        values.put(KEY_ACTIVE, active);
        values.put(KEY_CREATEDAT, String.valueOf(new Date().getTime()));

        return values;
    }


}
