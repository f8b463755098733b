package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the "suppliers_tags" table. open() must be called before any other method, and close()
 * only after open().
 */
public class SupplierTagDbAdapter {

    /*
     * Claves de las columnas de tabla "suppliers_tags"
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_ID = "id";
    public static final String KEY_REFERENCIAID = "referencia_id";
    public static final String KEY_NAME = "name";


    private Context context = null;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public SupplierTagDbAdapter(Context context) {
        this.context = context;
    }



    public SupplierTagDbAdapter open() throws SQLException {

        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;

    }



    public void close() {

        dbHelper.close();

    }


    /**
     * Crear un nuevo registro.
     * Devuelve la nueva fila id o -1 si hay un error
     */
    public long insert(String id, String referenciaId, String name) {

        // Passing 0 keeps _id out of the values, so SQLite assigns the row id.
        ContentValues initialValues = createContentValues(0, id, referenciaId, name);

        return database.insert("suppliers_tags", null, initialValues);

    }


    public long insert(String id, String referenciaId, String name, long origid) {

        // An origid above 0 is stored as _id, so the row keeps that id. An origid of 0 or less
        // lets SQLite choose one.
        ContentValues initialValues = createContentValues(origid, id, referenciaId, name);

        return database.insert("suppliers_tags", null, initialValues);

    }


    /**
     * Actualiza el registro correspondiente
     * a un rowId en la base de datos.
     */
    public boolean update(long rowId, String id, String referenciaId, String name) {

        // rowId is written back into _id, so the row's key stays the same.
        ContentValues updateValues = createContentValues(rowId, id, referenciaId, name);

        return database.update("suppliers_tags", updateValues, KEY_ROWID + "=" + rowId, null) > 0;

    }

    public void loadFromJson(JSONObject response) throws JSONException {

        // A missing "suppliers_tags" key throws here, before anything is deleted.
        JSONArray arr = response.getJSONArray("suppliers_tags");

        // The table is cleared even when the array is empty. A JSONException partway through
        // leaves only the rows inserted so far.
        deleteAll();

        for (int i = 0; i < arr.length(); i++) {

            JSONObject c = arr.getJSONObject(i);

            // supplier_id is stored in id, and tag_id in referencia_id.
            this.insert(c.getString("supplier_id"), c.getString("tag_id"), c.getString("name"));

        }

    }


    /**
     * Eliminar el registro indicado con el identificador rowId.
     */
    public boolean delete(long rowId) {

        return database.delete("suppliers_tags", KEY_ROWID + "=" + rowId, null) > 0;

    }




    /**
     * Borrar todo el contenido de la tabla
     */
    public boolean deleteAll() {

        // Rows whose _id is 0 are kept.
        return database.delete("suppliers_tags", KEY_ROWID + "<> 0", null) > 0;

    }



    /**
     * Consulta todos los registros, devolviendo un cursor con id y nombre
     */
    public Cursor fetchAll() {

        return database.query("suppliers_tags", new String[]{KEY_ROWID, KEY_NAME}, null, null, null, null, null);

    }



    /**
     * Consulta el registro que coincida con el argumento "rowId", el cursor
     * se posiciona para que sea el que esta primero.
     */
    public Cursor fetch(long rowId) throws SQLException {

        Cursor mCursor =
                database.query(true,
                        "suppliers_tags", new String[]{KEY_ROWID, KEY_ID, KEY_REFERENCIAID, KEY_NAME }, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);

        if (mCursor != null) {

            // When nothing matches, moveToFirst returns false and the cursor is empty, so callers
            // must check the count.
            mCursor.moveToFirst();

        }

        return mCursor;

    }


    /**
     * Consulta los registros que coincidan con el argumento "referenciaId", el cursor
     * se posiciona para que sea el que esta primero.
     */
    public Cursor getByTagId(String referenciaId) {

        Cursor mCursor =
                database.query(true,
                        "suppliers_tags", new String[]{KEY_ROWID, KEY_ID, KEY_REFERENCIAID, KEY_NAME }, KEY_REFERENCIAID + "= ?", new String[]{String.valueOf(referenciaId)},
                        null, null, null, null);

        if (mCursor != null) {

            mCursor.moveToFirst();

        }

        return mCursor;

    }


    /**
     * Crea un "ContentValues" para la tabla "suppliers_tags"
     */
    private ContentValues createContentValues(long origid, String id, String referenciaId, String name) {

        ContentValues values = new ContentValues();
        if (origid > 0)
            values.put(KEY_ROWID, origid);

        values.put(KEY_ID, id);
        values.put(KEY_REFERENCIAID, referenciaId);
        values.put(KEY_NAME, name);

        return values;
    }
}
