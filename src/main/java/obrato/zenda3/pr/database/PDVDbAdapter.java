/*
 * Stores and reads point-of-sale records in the SQLite table "nodes" and turns rows into Pdv
 * objects. Callers create the adapter with a Context, call open() before any other method, and
 * call close() when done; every query goes through the database field that open() sets.
 * loadFromJson empties the table and refills it from a JSON array through insert. The fetch
 * methods run queries and hand the cursor to fillObj or fillObjs, which copy each column into a
 * Pdv. Visit state lives in checked_in_at and checked_out_at: checkin sets the first, checkout
 * sets the second, and hasPending and the Completos and Incompletos queries filter on them.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pr.model.Pdv;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDVDbAdapter {

    /**
     * Column names of the "nodes" table. fillObj and fillObjs read cursor columns by these names,
     * so each one must match a column the table was created with.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NOMBRE = "nombre";
    public static final String KEY_DIRECCION = "direccion";
    public static final String KEY_LOCALIDAD = "localidad";
    public static final String KEY_IDRUTA = "id_ruta";
    public static final String KEY_LATITUD = "latitud";
    public static final String KEY_LONGITUD = "longitud";
    public static final String KEY_IDCANAL = "id_canal";
    public static final String KEY_IDCADENA = "id_cadena";
    public static final String KEY_CADENA = "cadena";
    public static final String KEY_MANAGER = "manager";
    public static final String KEY_COMERCIALNAME = "comercial_name";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_MAIL = "mail";
    public static final String KEY_SUPPLIERID = "supplier_id";
    public static final String KEY_IDCLUSTER = "id_cluster";
    public static final String KEY_SELLERS = "sellers";
    public static final String KEY_CHECKEDINAT = "checked_in_at";
    public static final String KEY_CHECKEDOUTAT = "checked_out_at";
    public static final String KEY_MODIFIED = "modified";
    public static final String KEY_MERCHLASTVISIT = "merch_last_visit";
    public static final String KEY_TLLASTVISIT = "tl_last_visit";
    public static final String KEY_OPVLASTVISIT = "opv_last_visit";
    /**
     * Set by open() and null until then, so any query made before open() throws a
     * NullPointerException.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context context;

    public PDVDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Builds a new DatabaseHelper on each call and keeps its writable database. It returns this so
     * calls can chain, as in new PDVDbAdapter(ctx).open().
     */
    public PDVDbAdapter open() {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper. The adapter must be opened again before it is used further.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * INSERT, inserta un nodo
     **/
    public long insert(int id, String nombre, String direccion, String localidad, int id_ruta, String latitud,
                       String longitud, int id_canal, int id_cadena, String cadena, String manager, String comercial_name,
                       String phone, String mail, int id_supplier, int cluster, int sellers, String merch_last_visit, String tl_last_visit, String opv_last_visit) {
        // Writes every column given, using the caller's id as _id, and returns the new row id, or
        // -1 on error as SQLiteDatabase.insert does. checked_in_at, checked_out_at and modified
        // are not set here.
        ContentValues values = new ContentValues();
        values.put(KEY_ROWID, id);
        values.put(KEY_NOMBRE, nombre);
        values.put(KEY_DIRECCION, direccion);
        values.put(KEY_LOCALIDAD, localidad);
        values.put(KEY_IDRUTA, id_ruta);
        values.put(KEY_LATITUD, latitud);
        values.put(KEY_LONGITUD, longitud);
        values.put(KEY_IDCANAL, id_canal);
        values.put(KEY_IDCADENA, id_cadena);
        values.put(KEY_CADENA, cadena);
        values.put(KEY_MANAGER, manager);
        values.put(KEY_COMERCIALNAME, comercial_name);
        values.put(KEY_PHONE, phone);
        values.put(KEY_MAIL, mail);
        values.put(KEY_SUPPLIERID, id_supplier);
        values.put(KEY_IDCLUSTER, cluster);
        values.put(KEY_SELLERS, sellers);
        values.put(KEY_MERCHLASTVISIT, merch_last_visit);
        values.put(KEY_TLLASTVISIT, tl_last_visit);
        values.put(KEY_OPVLASTVISIT, opv_last_visit);
        return database.insert("nodes", null, values);
    }

    /**
     * UPDATE, actualiza nodos
     **/
    public boolean update(Pdv obj) {
        // Writes only the contact fields, the supplier and cluster ids and both visit timestamps.
        // The name, route, location and chain columns keep their stored values.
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
        // The Boolean is stored as 1, which fillObj and fillObjs read back as modified == true.
        values.put(KEY_MODIFIED, true);

        // Matches the row by obj.id and returns true when at least one row changed. False means no
        // row has that id.
        return database.update("nodes", values, KEY_ROWID + "=" + obj.id, null) > 0;
    }

	public void loadFromJson(JSONObject json) throws JSONException{
		// Throws JSONException before anything is deleted if the "nodes" key is missing.
		JSONArray arr = json.getJSONArray("nodes");

		// The table is emptied first, so after the loop it holds only the records from the array.
		// If an element lacks a key or has a non-numeric value for an int field, getInt or
		// getString throws partway through, and the table keeps only the rows inserted so far.
		deleteAll();
		for(int j=0; j<arr.length();j++){
            JSONObject c = arr.getJSONObject(j);
            // The JSON keys lat and lng fill the latitud and longitud columns. The other keys have
            // the same names as their columns.
            insert(c.getInt("id"), c.getString("nombre"),
                    c.getString("direccion"), c.getString("localidad"),
                    c.getInt("id_ruta"), c.getString("lat"),
                    c.getString("lng"), c.getInt("id_canal"),
                    c.getInt("id_cadena"), c.getString("cadena"),
                    c.getString("manager"), c.getString("comercial_name"),
                    c.getString("phone"), c.getString("mail"),
                    c.getInt("id_supplier"), c.getInt("id_cluster"),
                    c.getInt("sellers"), c.getString("merch_last_visit"),
					c.getString("tl_last_visit"), c.getString("opv_last_visit"));

		}
	}

	/**
	 * Runs the given statement as written and returns no result.
	 */
	public void queryValues(String query){
		database.execSQL(query);
	}

    /**
     * DELETE, elimina un nodo
     **/

    public boolean delete(long rowId) {
        // Returns true if a row with that _id was removed.
        return database.delete("nodes", KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * DELETE ALL, elimina todos los nodos, usado en loadFromJson
     **/
    public boolean deleteAll() {
        // The condition _id <> 0 matches every row except one whose _id is 0. The method returns
        // true if anything was removed, so it returns false on an already empty table.
        return database.delete("nodes", KEY_ROWID + "<> 0", null) > 0;
    }

    /**
     * SELECT ALL, devuelve todos los nodos
     **/
    public ArrayList<Pdv> fetchAll() {
        // Passing "*" as the only column selects all columns. Results are sorted by nombre.
        Cursor cur = database.query("nodes", new String[]{"*"}, null, null, null, null, KEY_NOMBRE);
        ArrayList<Pdv> objs = fillObjs(cur);
        cur.close();
        return objs;
    }

    /**
     * SELECT ALL COMPLETOS, devuelve todos los nodos con checked_out_at not null
     **/
    public ArrayList<Pdv> fetchAllCompletos() {
        // Rows with a checkout timestamp, sorted by nombre.
        Cursor cur = database.query("nodes", new String[]{"*"}, KEY_CHECKEDOUTAT + " IS NOT NULL", null, null, null, KEY_NOMBRE);
        ArrayList<Pdv> objs = fillObjs(cur);
        cur.close();
        return objs;
    }

    /**
     * SELECT ALL INCOMPLETOS, devuelve todos los nodos con checked_out_at null
     **/
    public ArrayList<Pdv> fetchAllIncompletos() {
        // Rows never checked out, sorted by nombre. This includes rows that were never checked in.
        Cursor cur = database.query("nodes", new String[]{"*"}, KEY_CHECKEDOUTAT + " IS NULL", null, null, null, KEY_NOMBRE);
        ArrayList<Pdv> objs = fillObjs(cur);
        cur.close();
        return objs;
    }

    /**
     * SELECT BY ID, devuelve un pdv segun el pdv_id
     **/
    public ArrayList<Pdv> fetchById(String pdv_id) {
        // A distinct query with the id bound as a parameter. It returns an empty list when no row
        // matches.
        Cursor cur = database.query(true, "nodes", new String[]{"*"}, KEY_ROWID + "=?", new String[]{String.valueOf(pdv_id)}, null, null, null, null);
        ArrayList<Pdv> objs = fillObjs(cur);
        cur.close();
        return objs;
    }

    /**
     * FETCH, devuelve un cursor para un nodo
     **/
    public Cursor fetch(int rowId) throws SQLException {
        Cursor mCursor =
                database.query(true, "nodes", new String[]{
                                "*"}, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null
                );
        // The cursor is left on its first row. On an empty result, moveToFirst returns false and
        // the caller gets a cursor with no current row.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * FETCH OBJ, devuelve un pdv segun el id
     **/
    public Pdv fetchObj(int rowId) {
        // If no row matches, the caller gets a new Pdv that fillObj did not fill.
        Cursor cur = fetch(rowId);
        Pdv obj = fillObj(cur);
        cur.close();
        return obj;
    }

    /**
     * FILL OBJ, arma un pdv con el cursor que devuelve fetch
     **/
    public Pdv fillObj(Cursor cur) {
        Pdv obj = new Pdv();
        // Copies every row into the same Pdv, so with several rows the fields hold the last row's
        // values. With no rows, the Pdv is returned untouched.
        if (cur.moveToFirst()) {
            do {
                obj.id = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_ROWID));
                obj.direccion = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_DIRECCION));
                obj.localidad = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_LOCALIDAD));
                obj.id_ruta = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_IDRUTA));
                obj.lat = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_LATITUD));
                obj.lng = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_LONGITUD));
                obj.id_canal = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_IDCANAL));
                obj.id_cadena = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_IDCADENA));
                obj.cadena = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_CADENA));
                obj.manager = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_MANAGER));
                obj.commercial_name = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_COMERCIALNAME));
                obj.phone = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_PHONE));
                obj.mail = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_MAIL));
                obj.id_cluster = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_IDCLUSTER));
                obj.id_supplier = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_SUPPLIERID));
                obj.nombre = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_NOMBRE));
                // modified is stored as an integer. Only the value 1 counts as true; 0, or NULL
                // (which getInt reads as 0), gives false.
                obj.modified = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_MODIFIED)) == 1;
                obj.id_supplier = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_SUPPLIERID));
                obj.checked_in_at = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_CHECKEDINAT));
                obj.checked_out_at = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_CHECKEDOUTAT));
                obj.sellers = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_SELLERS));
                obj.merch_last_visit = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_MERCHLASTVISIT));
                obj.tl_last_visit = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_TLLASTVISIT));
                obj.opv_last_visit = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_OPVLASTVISIT));
            } while (cur.moveToNext());
        }

        return obj;
    }

    /**
     * FILL OBJS, arma una lista de pdvs con el cursor recibido
     **/
    public ArrayList<Pdv> fillObjs(Cursor cur) {
        ArrayList<Pdv> objs = new ArrayList<Pdv>();
        // A new Pdv is made for each row, so the list keeps the cursor's order. An empty cursor
        // yields an empty list, never null.
        if (cur.moveToFirst()) {
            do {
                Pdv obj = new Pdv();
                obj.id = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_ROWID));
                obj.direccion = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_DIRECCION));
                obj.localidad = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_LOCALIDAD));
                obj.id_ruta = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_IDRUTA));
                obj.lat = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_LATITUD));
                obj.lng = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_LONGITUD));
                obj.id_canal = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_IDCANAL));
                obj.id_cadena = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_IDCADENA));
                obj.cadena = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_CADENA));
                obj.manager = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_MANAGER));
                obj.commercial_name = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_COMERCIALNAME));
                obj.phone = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_PHONE));
                obj.mail = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_MAIL));
                obj.id_cluster = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_IDCLUSTER));
                obj.id_supplier = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_SUPPLIERID));
                obj.nombre = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_NOMBRE));
                obj.modified = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_MODIFIED)) == 1;
                obj.id_supplier = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_SUPPLIERID));
                obj.checked_in_at = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_CHECKEDINAT));
                obj.checked_out_at = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_CHECKEDOUTAT));
                obj.sellers = cur.getInt(cur.getColumnIndex(PDVDbAdapter.KEY_SELLERS));
                obj.merch_last_visit = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_MERCHLASTVISIT));
                obj.tl_last_visit = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_TLLASTVISIT));
                obj.opv_last_visit = cur.getString(cur.getColumnIndex(PDVDbAdapter.KEY_OPVLASTVISIT));
                objs.add(obj);
            } while (cur.moveToNext());
        }

        return objs;
    }

    /**
     * FETCH, devuelve el id del pdv con checkin pero sin checkout, o 0 si no lo hay
     **/
    public int hasPending() {
        // Requests only the _id of rows that are checked in but not checked out.
        Cursor mCursor =
                database.query(true, "nodes", new String[]{
                                KEY_ROWID}, KEY_CHECKEDINAT + " IS NOT NULL AND " + KEY_CHECKEDOUTAT + " IS NULL", null,
                        null, null, null, null
                );
        // Only the first matching row is used. If several visits are open, which one is returned
        // depends on the row order SQLite gives.
        if (mCursor != null && mCursor.moveToFirst()) {
            int id = mCursor.getInt(mCursor.getColumnIndex(PDVDbAdapter.KEY_ROWID));
            mCursor.close();
            return id;
        }
        mCursor.close();
        return 0;
    }

    /**
     * Stores the coordinates as doubles in the location columns. Returns the number of rows
     * changed, which is 0 when rowId is absent.
     */
    public long setLocation(int rowId, double lat, double lng) {
        ContentValues values = new ContentValues();
        values.put(KEY_LATITUD, lat);
        values.put(KEY_LONGITUD, lng);

        return database.update("nodes", values, KEY_ROWID + "= " + rowId, null);
    }

    public long checkin(int rowId) {
        ContentValues values = new ContentValues();
        // The time is stored as milliseconds since the epoch, written as a decimal string.
        values.put(KEY_CHECKEDINAT, String.valueOf(new Date().getTime()));
        // checked_out_at is cleared, so the row counts as pending for hasPending.
        values.putNull(KEY_CHECKEDOUTAT);

        // Because of the IS NULL condition, a second check-in changes nothing and returns 0, so
        // the first time is kept. checked_in_at must be reset, for example through update(Pdv),
        // before the row can be checked in again.
        return database.update("nodes", values, KEY_ROWID + "= " + rowId + " AND " + KEY_CHECKEDINAT + " IS NULL", null);
    }

    public long checkout(String rowId) {
        ContentValues values = new ContentValues();
        // Sets only checked_out_at and does not require checked_in_at, so a row that was never
        // checked in can still be checked out.
        values.put(KEY_CHECKEDOUTAT, String.valueOf(new Date().getTime()));

        // The id is bound as a parameter. Returns the number of rows changed; a repeat call
        // overwrites the earlier checkout time.
        return database.update("nodes", values, KEY_ROWID + "= ?", new String[]{String.valueOf(rowId)});
    }

}
