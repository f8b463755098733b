/*
 * Stores and reads point-of-sale rows in the SQLite table "nodes". loadFromJson replaces the whole
 * table with a server payload, the fetch methods turn rows back into Pdv objects through fillObjs
 * or fillObj, and checkin and checkout stamp visit times on single rows. open must run before any
 * other method, because it creates the helper and the writable database every query uses; close
 * releases them. Visit state lives in two columns: checked_in_at set with checked_out_at null
 * means a visit in progress (hasPending), and checked_out_at set counts as complete.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.scj.model.Pdv;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDVDbAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_NOMBRE = "nombre";
    public static final String KEY_LOCALIDAD = "localidad";
    public static final String KEY_LATITUD = "latitud";
    public static final String KEY_LONGITUD = "longitud";
    public static final String KEY_IDCANAL = "id_canal";
    public static final String KEY_IDCADENA = "id_cadena";
    public static final String KEY_CADENA = "cadena";
    public static final String KEY_DIRECCION = "direccion";
    public static final String KEY_IDRUTA = "id_ruta";
    public static final String KEY_MANAGER = "manager";
    public static final String KEY_COMERCIALNAME = "comercial_name";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_MAIL = "mail";
    public static final String KEY_SUPPLIERID = "supplier_id";
    public static final String KEY_IDCLUSTER = "id_cluster";
    public static final String KEY_MODIFIED = "modified";
    public static final String KEY_CHECKEDOUTAT = "checked_out_at";
    public static final String KEY_CHECKEDINAT = "checked_in_at";
    public static final String KEY_SELLERS = "sellers";
    public static final String KEY_MERCHLASTVISIT = "merch_last_visit";
    public static final String KEY_TLLASTVISIT = "tl_last_visit";
    public static final String KEY_OPVLASTVISIT = "opv_last_visit";

    /**
     * Both this and database stay null until open runs, so any query or close made before open
     * fails with a NullPointerException.
     */
    private DatabaseHelper dbHelper;

    private SQLiteDatabase database;

    private Context context;

    public PDVDbAdapter(Context context) {
        this.context = context;
    }

    public PDVDbAdapter open() {
        this.dbHelper = new DatabaseHelper(this.context);
        this.database = this.dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        this.dbHelper.close();
    }

    /**
     * The caller supplies the _id, so the server's id becomes the row key. lat and lng are stored
     * as given strings, and the checked_in_at, checked_out_at and modified columns are not set
     * here. SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
     * on a duplicate _id.
     */
    public long insert(
            int id,
            String nombre,
            String direccion,
            String localidad,
            int id_ruta,
            String lat,
            String lng,
            int id_canal,
            int id_cadena,
            String cadena,
            String manager,
            String commercial_name,
            String phone,
            String mail,
            int id_supplier,
            int id_cluster,
            int sellers,
            String merch_last_visit,
            String tl_last_visit,
            String opv_last_visit
    ) {
        ContentValues values = new ContentValues();
        values.put(KEY_ROWID, id);
        values.put(KEY_NOMBRE, nombre);
        values.put(KEY_DIRECCION, direccion);
        values.put(KEY_LOCALIDAD, localidad);
        values.put(KEY_IDRUTA, id_ruta);
        values.put(KEY_LATITUD, lat);
        values.put(KEY_LONGITUD, lng);
        values.put(KEY_IDCANAL, id_canal);
        values.put(KEY_IDCADENA, id_cadena);
        values.put(KEY_CADENA, cadena);
        values.put(KEY_MANAGER, manager);
        values.put(KEY_COMERCIALNAME, commercial_name);
        values.put(KEY_PHONE, phone);
        values.put(KEY_MAIL, mail);
        values.put(KEY_SUPPLIERID, id_supplier);
        values.put(KEY_IDCLUSTER, id_cluster);
        values.put(KEY_SELLERS, sellers);
        values.put(KEY_MERCHLASTVISIT, merch_last_visit);
        values.put(KEY_TLLASTVISIT, tl_last_visit);
        values.put(KEY_OPVLASTVISIT, opv_last_visit);
        return this.database.insert("nodes", null, values);
    }

    /**
     * Writes only the fields a user can edit plus the two visit timestamps; nombre, localidad,
     * route, channel, chain and coordinates keep their stored values. modified is stored as 1,
     * which fillObj reads back as true. The result is true only when a row with obj.id existed and
     * was changed.
     */
    public boolean update(Pdv obj) {
        ContentValues values = new ContentValues();
        values.put(KEY_ROWID, obj.id);
        values.put(KEY_COMERCIALNAME, obj.commercial_name);
        values.put(KEY_DIRECCION, obj.direccion);
        values.put(KEY_MANAGER, obj.manager);
        values.put(KEY_PHONE, obj.phone);
        values.put(KEY_MAIL, obj.mail);
        values.put(KEY_SUPPLIERID, obj.id_supplier);
        values.put(KEY_IDCLUSTER, obj.id_cluster);
        values.put(KEY_CHECKEDOUTAT, obj.checked_out_at);
        values.put(KEY_CHECKEDINAT, obj.checked_in_at);
        values.put(KEY_MODIFIED, true);
        return this.database.update("nodes", values, KEY_ROWID + "=" + obj.id, null) > 0;
    }

    /**
     * Expects the root to hold a "nodes" array. Most JSON keys equal the column names; "id",
     * "lat", "lng" and "id_supplier" are mapped to _id, latitud, longitud and supplier_id. Every
     * getString or getInt throws JSONException on a missing key.
     */
    public void loadFromJson(JSONObject json) throws JSONException {
        JSONArray arr = json.getJSONArray("nodes");
        // The table is cleared before parsing the elements, and there is no transaction. If
        // element 3 of 10 lacks a key, the table is left with only elements 0 to 2 when the
        // exception propagates.
        this.deleteAll();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject c = arr.getJSONObject(i);
            this.insert(
                    c.getInt("id"),
                    c.getString(KEY_NOMBRE),
                    c.getString(KEY_DIRECCION),
                    c.getString(KEY_LOCALIDAD),
                    c.getInt(KEY_IDRUTA),
                    c.getString("lat"),
                    c.getString("lng"),
                    c.getInt(KEY_IDCANAL),
                    c.getInt(KEY_IDCADENA),
                    c.getString(KEY_CADENA),
                    c.getString(KEY_MANAGER),
                    c.getString(KEY_COMERCIALNAME),
                    c.getString(KEY_PHONE),
                    c.getString(KEY_MAIL),
                    c.getInt("id_supplier"),
                    c.getInt(KEY_IDCLUSTER),
                    c.getInt(KEY_SELLERS),
                    c.getString(KEY_MERCHLASTVISIT),
                    c.getString(KEY_TLLASTVISIT),
                    c.getString(KEY_OPVLASTVISIT)
            );
        }
    }

    /**
     * Runs any SQL statement that returns no rows; results and row counts are not available to the
     * caller.
     */
    public void queryValues(String query) {
        this.database.execSQL(query);
    }

    public boolean delete(long rowId) {
        return database.delete("nodes", KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Matches every row except one whose _id is 0. Returns true when at least one row was removed,
     * so an already empty table gives false.
     */
    public boolean deleteAll() {
        return this.database.delete("nodes", KEY_ROWID + "<> 0", null) > 0;
    }

    /**
     * Returns every row as a new Pdv, ordered by nombre; an empty table gives an empty list.
     */
    public ArrayList<Pdv> fetchAll() {
        Cursor cur = this.database.query(
                "nodes",
                new String[]{"*"},
                null,
                null,
                null,
                null,
                KEY_NOMBRE
        );
        ArrayList<Pdv> objs = this.fillObjs(cur);
        cur.close();
        return objs;
    }

    /**
     * Complete means checked_out_at is set, whether or not checked_in_at is; the list is ordered
     * by nombre.
     */
    public ArrayList<Pdv> fetchAllCompletos() {
        Cursor cur = this.database.query(
                "nodes",
                new String[]{"*"},
                "checked_out_at IS NOT NULL",
                null,
                null,
                null,
                KEY_NOMBRE
        );
        ArrayList<Pdv> objs = this.fillObjs(cur);
        cur.close();
        return objs;
    }

    /**
     * Includes rows never checked in as well as visits still in progress.
     */
    public ArrayList<Pdv> fetchAllIncompletos() {
        Cursor cur = this.database.query(
                "nodes",
                new String[]{"*"},
                "checked_out_at IS NULL",
                null,
                null,
                null,
                KEY_NOMBRE
        );
        ArrayList<Pdv> objs = this.fillObjs(cur);
        cur.close();
        return objs;
    }

    /**
     * Binds the id as a parameter and returns a list, empty when no row matches; at most one row
     * is expected because _id is the key.
     */
    public ArrayList<Pdv> fetchById(String pdv_id) {
        Cursor cur = this.database.query(
                true,
                "nodes",
                new String[]{"*"},
                KEY_ROWID + "=?",
                new String[]{String.valueOf(pdv_id)},
                null,
                null,
                null,
                null
        );
        ArrayList<Pdv> objs = this.fillObjs(cur);
        cur.close();
        return objs;
    }

    /**
     * The returned cursor is left open and positioned on the first row, so the caller must close
     * it; when no row matches, moveToFirst just returns false.
     */
    public Cursor fetch(int rowId) throws SQLException {
        Cursor mCursor =
                database.query(
                        true,
                        "nodes",
                        new String[]{"*"},
                        KEY_ROWID + "=" + rowId,
                        null,
                        null,
                        null,
                        null,
                        null
                );
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * When no row has rowId, the result is a Pdv with its default field values rather than null.
     */
    public Pdv fetchObj(int rowId) {
        Cursor cur = this.fetch(rowId);
        Pdv obj = this.fillObj(cur);
        cur.close();
        return obj;
    }

    /**
     * Rewinds the cursor and copies every row into the same object, so with several rows the last
     * row's values win. The boolean modified comes from the integer column, where 1 means true and
     * anything else false.
     */
    public Pdv fillObj(Cursor cur) {
        Pdv obj = new Pdv();
        if (cur.moveToFirst()) {
            do {
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.direccion = cur.getString(cur.getColumnIndex(KEY_DIRECCION));
                obj.localidad = cur.getString(cur.getColumnIndex(KEY_LOCALIDAD));
                obj.id_ruta = cur.getInt(cur.getColumnIndex(KEY_IDRUTA));
                obj.lat = cur.getString(cur.getColumnIndex(KEY_LATITUD));
                obj.lng = cur.getString(cur.getColumnIndex(KEY_LONGITUD));
                obj.id_canal = cur.getInt(cur.getColumnIndex(KEY_IDCANAL));
                obj.id_cadena = cur.getInt(cur.getColumnIndex(KEY_IDCADENA));
                obj.cadena = cur.getString(cur.getColumnIndex(KEY_CADENA));
                obj.manager = cur.getString(cur.getColumnIndex(KEY_MANAGER));
                obj.commercial_name = cur.getString(cur.getColumnIndex(KEY_COMERCIALNAME));
                obj.phone = cur.getString(cur.getColumnIndex(KEY_PHONE));
                obj.mail = cur.getString(cur.getColumnIndex(KEY_MAIL));
                obj.id_cluster = cur.getInt(cur.getColumnIndex(KEY_IDCLUSTER));
                obj.id_supplier = cur.getInt(cur.getColumnIndex(KEY_SUPPLIERID));
                obj.nombre = cur.getString(cur.getColumnIndex(KEY_NOMBRE));
                obj.modified = cur.getInt(cur.getColumnIndex(KEY_MODIFIED)) == 1;
                obj.id_supplier = cur.getInt(cur.getColumnIndex(KEY_SUPPLIERID));
                obj.checked_in_at = cur.getString(cur.getColumnIndex(KEY_CHECKEDINAT));
                obj.checked_out_at  = cur.getString(cur.getColumnIndex(KEY_CHECKEDOUTAT));
                obj.sellers  = cur.getInt(cur.getColumnIndex(KEY_SELLERS));
                obj.merch_last_visit  = cur.getString(cur.getColumnIndex(KEY_MERCHLASTVISIT));
                obj.tl_last_visit  = cur.getString(cur.getColumnIndex(KEY_TLLASTVISIT));
                obj.opv_last_visit  = cur.getString(cur.getColumnIndex(KEY_OPVLASTVISIT));
            } while (cur.moveToNext());
        }
        return obj;
    }


    /**
     * Builds one Pdv per row in the cursor's order and does not close the cursor; the caller must.
     * An empty cursor gives an empty list.
     */
    public ArrayList<Pdv> fillObjs(Cursor cur) {
        ArrayList<Pdv> objs = new ArrayList<Pdv>();
        if (cur.moveToFirst()) {
            do {
                Pdv obj = new Pdv();
                obj.id = cur.getInt(cur.getColumnIndex(KEY_ROWID));
                obj.direccion = cur.getString(cur.getColumnIndex(KEY_DIRECCION));
                obj.localidad = cur.getString(cur.getColumnIndex(KEY_LOCALIDAD));
                obj.id_ruta = cur.getInt(cur.getColumnIndex(KEY_IDRUTA));
                obj.lat = cur.getString(cur.getColumnIndex(KEY_LATITUD));
                obj.lng = cur.getString(cur.getColumnIndex(KEY_LONGITUD));
                obj.id_canal = cur.getInt(cur.getColumnIndex(KEY_IDCANAL));
                obj.id_cadena = cur.getInt(cur.getColumnIndex(KEY_IDCADENA));
                obj.cadena = cur.getString(cur.getColumnIndex(KEY_CADENA));
                obj.manager = cur.getString(cur.getColumnIndex(KEY_MANAGER));
                obj.commercial_name = cur.getString(cur.getColumnIndex(KEY_COMERCIALNAME));
                obj.phone = cur.getString(cur.getColumnIndex(KEY_PHONE));
                obj.mail = cur.getString(cur.getColumnIndex(KEY_MAIL));
                obj.id_cluster = cur.getInt(cur.getColumnIndex(KEY_IDCLUSTER));
                obj.id_supplier = cur.getInt(cur.getColumnIndex(KEY_SUPPLIERID));
                obj.nombre = cur.getString(cur.getColumnIndex(KEY_NOMBRE));
                obj.modified = cur.getInt(cur.getColumnIndex(KEY_MODIFIED)) == 1;
                obj.id_supplier = cur.getInt(cur.getColumnIndex(KEY_SUPPLIERID));
                obj.checked_in_at = cur.getString(cur.getColumnIndex(KEY_CHECKEDINAT));
                obj.checked_out_at  = cur.getString(cur.getColumnIndex(KEY_CHECKEDOUTAT));
                obj.sellers  = cur.getInt(cur.getColumnIndex(KEY_SELLERS));
                obj.merch_last_visit  = cur.getString(cur.getColumnIndex(KEY_MERCHLASTVISIT));
                obj.tl_last_visit  = cur.getString(cur.getColumnIndex(KEY_TLLASTVISIT));
                obj.opv_last_visit  = cur.getString(cur.getColumnIndex(KEY_OPVLASTVISIT));
                objs.add(obj);
            } while (cur.moveToNext());
        }
        return objs;
    }


    /**
     * Returns the _id of a visit that was checked in but not yet checked out, or 0 when there is
     * none. The query has no ordering, so with several such rows the one returned is whichever
     * SQLite yields first.
     */
    public int hasPending()  {
        Cursor mCursor =
                this.database
                        .query(
                                true,
                                "nodes",
                                new String[]{ KEY_ROWID },
                                "checked_in_at IS NOT NULL AND checked_out_at IS NULL",
                                null,
                                null,
                                null,
                                null,
                                null
                        );
        if( mCursor != null && mCursor.moveToFirst() ) {
            int id = mCursor.getInt( mCursor.getColumnIndex( KEY_ROWID ) );
            mCursor.close();
            return id;
        } else {
            mCursor.close();
            return 0;
        }
    }

    /**
     * Stores the coordinates as doubles, although insert wrote them as strings, and returns the
     * number of rows changed (0 or 1).
     */
    public long setLocation(int id, double lat, double lng) {
        ContentValues values = new ContentValues();
        values.put(KEY_LATITUD, lat);
        values.put(KEY_LONGITUD, lng);
        return database.update("nodes", values, KEY_ROWID + "= " + id, null);
    }

    /**
     * The time is epoch milliseconds as a string. Because of the "checked_in_at IS NULL"
     * condition, only the first call for a row has an effect. Calling checkin(5) twice returns 1
     * and then 0, and the first time is kept. checked_out_at is cleared so the row becomes pending
     * for hasPending.
     */
    public long checkin(int id) {
        ContentValues values = new ContentValues();
        values.put(KEY_CHECKEDINAT, String.valueOf(new Date().getTime()));
        values.putNull(KEY_CHECKEDOUTAT);
        return database.update(
                "nodes",
                values,
                KEY_ROWID + "= " + id
                        + " AND "
                        + KEY_CHECKEDINAT + " IS NULL",
                null);
    }

    /**
     * Sets the checkout time to now with no condition, so a second call overwrites the first time,
     * and a row that was never checked in still becomes complete. The id is bound as a parameter;
     * the count of changed rows is returned.
     */
    public long checkout(String id) {
        ContentValues values = new ContentValues();
        values.put(KEY_CHECKEDOUTAT, String.valueOf(new Date().getTime()));
        return database.update(
                "nodes",
                values,
                KEY_ROWID + "= ?",
                new String[]{String.valueOf(id)});
    }

}
