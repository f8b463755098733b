/*
 * Wraps the SQLite table nodes, which holds one row per point of sale. It replaces the whole table
 * from a JSON payload, edits single rows, records check-in and check-out times, and reads rows
 * back as Pdv objects. Callers must call open before any other method, because open creates the
 * helper and the writable database that every other method uses, and must call close afterwards.
 * Reads go through fillObjs or fillObj, which map columns by the KEY_ constants, so insert, update
 * and both mappers must use the same column names. Visit state exists only as the two check
 * timestamp columns, and the completo, incompleto and pending queries all depend on whether those
 * columns are null.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.alicorp.model.Pdv;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDVDbAdapter {

	/**
	 * _id is the point-of-sale id itself, because insert writes it explicitly instead of letting
	 * SQLite assign one.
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
	public static final String KEY_IDCLUSTER = "id_cluster";
	public static final String KEY_SUPPLIERID = "supplier_id";
	public static final String KEY_SELLERS = "sellers";
	public static final String KEY_MERCHLASTVISIT = "merch_last_visit";
	public static final String KEY_TLLASTVISIT = "tl_last_visit";
	public static final String KEY_OPVLASTVISIT = "opv_last_visit";
	/**
	 * update writes this as a boolean, which SQLite stores as 1, and fillObj and fillObjs read it
	 * back by comparing it to 1.
	 */
	public static final String KEY_MODIFIED = "modified";
	/**
	 * Both check times are epoch milliseconds stored as text by checkin and checkout, and null
	 * means that step has not happened yet.
	 */
	public static final String KEY_CHECKEDINAT = "checked_in_at";
	public static final String	KEY_CHECKEDOUTAT = "checked_out_at";
	
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	public PDVDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns this so callers can chain new PDVDbAdapter(ctx).open(); the database field stays
	 * null until this runs.
	 */
	public PDVDbAdapter open() {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Writes one row with the id given rather than an autoincremented one. It returns the new row
	 * id, or -1 if SQLite rejects the row, for example on a duplicate _id. The modified and check
	 * columns are left unset.
	 */
	public long insert(int id, String nombre, String direccion, String localidad, int id_ruta,
			String latitud, String longitud, int id_canal, int id_cadena, String cadena, String manager,
			String comercial_name, String phone, String mail, int id_supplier, int id_cluster, 
			int sellers, String merch_last_visit, String tl_last_visit, String opv_last_visit) {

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
		values.put(KEY_IDCLUSTER, id_cluster);
		values.put(KEY_SELLERS, sellers);
		values.put(KEY_MERCHLASTVISIT, merch_last_visit);
		values.put(KEY_TLLASTVISIT, tl_last_visit);
		values.put(KEY_OPVLASTVISIT, opv_last_visit);
		
		return database.insert("nodes", null, values);
	}

	/**
	 * Writes only the editable fields plus the check times, and forces modified to true so the row
	 * is marked as changed locally. It returns true when at least one row with obj.id matched.
	 */
	public boolean update(Pdv obj){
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
		
		return database.update("nodes",values,KEY_ROWID + "=" + obj.id, null)
				> 0;		
	}
	/**
	 * Replaces the table with the entries of the nodes array. The table is cleared first, so if an
	 * entry lacks a key or holds the wrong type, getInt or getString throws JSONException and the
	 * table keeps only the entries inserted before it. The JSON keys lat, lng and id_supplier feed
	 * the latitud, longitud and supplier_id columns.
	 */
	public void loadFromJson(JSONObject jObjectResult) throws JSONException{
		
		JSONArray arr = jObjectResult.getJSONArray("nodes");
		deleteAll();
	    for (int i = 0; i < arr.length() ; i++) {
	        JSONObject c = arr.getJSONObject(i);
	        this.insert(
					c.getInt("id"),
	        		c.getString("nombre"),
					c.getString("direccion"),
					c.getString("localidad"),
					c.getInt("id_ruta"),
					c.getString("lat"),
					c.getString("lng"),
					c.getInt("id_canal"),
					c.getInt("id_cadena"),
	    			c.getString("cadena"),
					c.getString("manager"),
					c.getString("comercial_name"),
					c.getString("phone"),
					c.getString("mail"),
					c.getInt("id_supplier"),
					c.getInt("id_cluster"),
					c.getInt("sellers"),
					c.getString("merch_last_visit"),
					c.getString("tl_last_visit"),
					c.getString("opv_last_visit"));
	    }
	}
	
	/**
	 * Runs the statement exactly as given; execSQL returns nothing, so no rows or counts come
	 * back.
	 */
	public void queryValues(String q){
		database.execSQL(q);
	}
	
	public boolean delete(long rowId) {

		return database.delete("nodes", KEY_ROWID + "="
				+ rowId, null) > 0;
	}
	
	/**
	 * Matches every row whose _id is not 0, so a row with _id 0 is kept. It returns true if
	 * anything was removed.
	 */
	public boolean deleteAll() {

		return database.delete("nodes", KEY_ROWID + "<> 0", null) > 0;
	}

	/**
	 * Returns every row ordered by nombre; an empty table gives an empty list.
	 */
	public ArrayList<Pdv> fetchAll() {
		ArrayList<Pdv> objs;
		
		Cursor cursor = database.query("nodes", new String[] { "*" }, 
				null, null, null, null, KEY_NOMBRE);
		objs = fillObjs(cursor);
		cursor.close();
		return objs;
	}
	
	public ArrayList<Pdv> fetchAllCompletos() {//solo los que tienen salida confirmada
		
		ArrayList<Pdv> objs;
		// A row that was checked out but never checked in still counts as completo here.
		Cursor cursor = database.query("nodes", new String[] { "*" }, 
				KEY_CHECKEDOUTAT + " IS NOT NULL", null, null, null, KEY_NOMBRE);
		objs = fillObjs(cursor);
		cursor.close();
		return objs;
	}
	
	public ArrayList<Pdv> fetchAllIncompletos() {//solo los que no tienen salida confirmada
		
		ArrayList<Pdv> objs;
		// Includes rows never checked in as well as rows checked in but not yet checked out.
		Cursor cursor = database.query("nodes", new String[] { "*" }, 
				KEY_CHECKEDOUTAT + " IS NULL", null, null, null, KEY_NOMBRE);
		objs = fillObjs(cursor);
		cursor.close();
		return objs;
	}
	
	/**
	 * Returns a list with zero or one Pdv, since _id is the key; the id is bound as a query
	 * argument rather than concatenated.
	 */
	public ArrayList<Pdv> fetchById(String id) {
		
		ArrayList<Pdv> objs;
		Cursor cursor = database.query(true, "nodes", new String[] { "*" }, KEY_ROWID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		objs = fillObjs(cursor);
		cursor.close();
		return objs;
	}
	
	/**
	 * Returns a cursor already moved to its first row. If no row matches, the cursor has no
	 * current row. The caller must close it.
	 */
	public Cursor fetch(int rowId) throws SQLException {

		Cursor mCursor =

		database.query(true, "nodes", new String[] { "*" }, KEY_ROWID
				+ "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	/**
	 * When no row matches, fillObj reads nothing and this returns a Pdv with default field values,
	 * not null.
	 */
	public Pdv fetchObj(int rowId) {
		
		Cursor cursor = fetch(rowId);
		Pdv obj = fillObj(cursor);
		cursor.close();
		return obj;
	}
	
	/**
	 * Reuses a single Pdv for every row, so with several rows the fields end up holding the last
	 * row's values. It rewinds the cursor itself, so the position fetch left it at does not
	 * matter.
	 */
	public Pdv fillObj(Cursor cursor){
		Pdv obj = new Pdv();
		if (cursor.moveToFirst()) {
            do {
            	obj.id= cursor.getInt(cursor.getColumnIndex(KEY_ROWID));
                obj.direccion= cursor.getString(cursor.getColumnIndex(KEY_DIRECCION));
            	obj.localidad = cursor.getString(cursor.getColumnIndex(KEY_LOCALIDAD));
            	obj.id_ruta = cursor.getInt(cursor.getColumnIndex(KEY_IDRUTA));
            	obj.lat = cursor.getString(cursor.getColumnIndex(KEY_LATITUD));
            	obj.lng = cursor.getString(cursor.getColumnIndex(KEY_LONGITUD));
            	obj.id_canal = cursor.getInt(cursor.getColumnIndex(KEY_IDCANAL));
            	obj.id_cadena = cursor.getInt(cursor.getColumnIndex(KEY_IDCADENA));
            	obj.cadena= cursor.getString(cursor.getColumnIndex(KEY_CADENA));
            	obj.manager = cursor.getString(cursor.getColumnIndex(KEY_MANAGER));
            	obj.commercial_name = cursor.getString(cursor.getColumnIndex(KEY_COMERCIALNAME));
            	obj.phone = cursor.getString(cursor.getColumnIndex(KEY_PHONE));
            	obj.mail = cursor.getString(cursor.getColumnIndex(KEY_MAIL));
            	obj.id_cluster = cursor.getInt(cursor.getColumnIndex(KEY_IDCLUSTER));
            	obj.id_supplier = cursor.getInt(cursor.getColumnIndex(KEY_SUPPLIERID));
            	obj.nombre = cursor.getString(cursor.getColumnIndex(KEY_NOMBRE));
            	// Rows that never went through update have a null modified; SQLite cursors return
            	// 0 for a null, so these rows read as false.
            	obj.modified = cursor.getInt(cursor.getColumnIndex(KEY_MODIFIED))==1;
            	obj.id_supplier=cursor.getInt(cursor.getColumnIndex(KEY_SUPPLIERID));
            	obj.checked_in_at = cursor.getString(cursor.getColumnIndex(KEY_CHECKEDINAT));
            	obj.checked_out_at = cursor.getString(cursor.getColumnIndex(KEY_CHECKEDOUTAT));
            	obj.sellers = cursor.getInt(cursor.getColumnIndex(KEY_SELLERS));
            	obj.merch_last_visit = cursor.getString(cursor.getColumnIndex(KEY_MERCHLASTVISIT));
            	obj.tl_last_visit = cursor.getString(cursor.getColumnIndex(KEY_TLLASTVISIT));
            	obj.opv_last_visit = cursor.getString(cursor.getColumnIndex(KEY_OPVLASTVISIT));
            }while (cursor.moveToNext());
        }
        return obj;
	}
	
	/**
	 * Builds a new Pdv for each row, in cursor order. Lookups by column name work because every
	 * query feeding this method selects *.
	 */
	public ArrayList<Pdv> fillObjs(Cursor cursor){
		ArrayList<Pdv> objs = new ArrayList<Pdv>();
        if (cursor.moveToFirst()) {
            do {
            	Pdv obj = new Pdv();
            	obj.id= cursor.getInt(cursor.getColumnIndex(KEY_ROWID));
                obj.direccion= cursor.getString(cursor.getColumnIndex(KEY_DIRECCION));
            	obj.localidad = cursor.getString(cursor.getColumnIndex(KEY_LOCALIDAD));
            	obj.id_ruta = cursor.getInt(cursor.getColumnIndex(KEY_IDRUTA));
            	obj.lat = cursor.getString(cursor.getColumnIndex(KEY_LATITUD));
            	obj.lng = cursor.getString(cursor.getColumnIndex(KEY_LONGITUD));
            	obj.id_canal = cursor.getInt(cursor.getColumnIndex(KEY_IDCANAL));
            	obj.id_cadena = cursor.getInt(cursor.getColumnIndex(KEY_IDCADENA));
            	obj.cadena= cursor.getString(cursor.getColumnIndex(KEY_CADENA));
            	obj.manager = cursor.getString(cursor.getColumnIndex(KEY_MANAGER));
            	obj.commercial_name = cursor.getString(cursor.getColumnIndex(KEY_COMERCIALNAME));
            	obj.phone = cursor.getString(cursor.getColumnIndex(KEY_PHONE));
            	obj.mail = cursor.getString(cursor.getColumnIndex(KEY_MAIL));
            	obj.id_cluster = cursor.getInt(cursor.getColumnIndex(KEY_IDCLUSTER));
            	obj.id_supplier = cursor.getInt(cursor.getColumnIndex(KEY_SUPPLIERID));
            	obj.nombre = cursor.getString(cursor.getColumnIndex(KEY_NOMBRE));
            	obj.modified = cursor.getInt(cursor.getColumnIndex(KEY_MODIFIED))==1;
            	obj.id_supplier=cursor.getInt(cursor.getColumnIndex(KEY_SUPPLIERID));
            	obj.checked_in_at = cursor.getString(cursor.getColumnIndex(KEY_CHECKEDINAT));
            	obj.checked_out_at = cursor.getString(cursor.getColumnIndex(KEY_CHECKEDOUTAT));
            	obj.sellers = cursor.getInt(cursor.getColumnIndex(KEY_SELLERS));
            	obj.merch_last_visit = cursor.getString(cursor.getColumnIndex(KEY_MERCHLASTVISIT));
            	obj.tl_last_visit = cursor.getString(cursor.getColumnIndex(KEY_TLLASTVISIT));
            	obj.opv_last_visit = cursor.getString(cursor.getColumnIndex(KEY_OPVLASTVISIT));
				objs.add(obj);
            }while (cursor.moveToNext());
        }
        return objs;
	}
	
	// id of a point of sale checked in but not yet checked out, or 0 if there is none
	public int hasPending(){
		// Runs a distinct query on _id. moveToFirst takes the first matching row, so when several
		// rows are pending, only one id comes back, in SQLite's row order.
		Cursor mCursor =

		database.query(true, "nodes", new String[] { KEY_ROWID }, 
				KEY_CHECKEDINAT + " IS NOT NULL AND " + KEY_CHECKEDOUTAT + " IS NULL", null, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			int id = mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID));
			mCursor.close();
			return id;
		}else{
			mCursor.close();
			return 0;
		}
			
	}
	
	/**
	 * Stores the coordinates as doubles in columns that loadFromJson fills with strings. It
	 * returns the number of updated rows, which is 0 if pdv_id is unknown.
	 */
	public long setLocation(int pdv_id, double lat, double lng) {
        ContentValues values = new ContentValues();
        values.put(KEY_LATITUD, lat);
        values.put(KEY_LONGITUD, lng);
 
        return database.update("nodes", values, KEY_ROWID + "= " + pdv_id, null);
    }
	
	// only sets the check-in time if it was not set before
	public long checkin(int pdv_id) {
        // Example: a row with both times null gets checked_in_at set to the current millis, with
        // checkout cleared, and becomes pending. A second call finds checked_in_at not null,
        // matches nothing and returns 0.
        ContentValues values = new ContentValues();
        values.put(KEY_CHECKEDINAT, String.valueOf(new Date().getTime()));
        values.putNull(KEY_CHECKEDOUTAT);
        return database.update("nodes", values, KEY_ROWID + "= " + pdv_id + " AND " + KEY_CHECKEDINAT + " IS NULL", null);
    }
	
	/**
	 * Sets the check-out time unconditionally, overwriting any earlier value. It returns the
	 * number of updated rows, so 0 means no such id. After this, hasPending no longer reports the
	 * row.
	 */
	public long checkout(String pdv_id) {
        ContentValues values = new ContentValues();
        values.put(KEY_CHECKEDOUTAT, String.valueOf(new Date().getTime()));
        return database.update("nodes", values, KEY_ROWID + "= ?", new String[] { String.valueOf(pdv_id) });
    }
}
