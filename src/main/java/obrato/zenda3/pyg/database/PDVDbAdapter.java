/*
 * Stores point-of-sale records in the SQLite table "nodes" and turns its rows into Pdv objects.
 * open must run first, because every other method uses the database handle it sets, and close
 * releases it through the helper. Data enters from a JSON payload through loadFromJson, which
 * empties the table and inserts each element through insert; edits come back through update,
 * setLocation, checkin and checkout. Reads run a query and hand the cursor to fillObjs or fillObj,
 * which map each column onto a Pdv field. Visit state lives in checked_in_at and checked_out_at:
 * checkin sets the first and clears the second, checkout sets the second, and the pending,
 * complete and incomplete queries filter on them.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pyg.model.Pdv;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDVDbAdapter {
	/**
	 * Column names of the nodes table, used both to fill ContentValues and to look up cursor
	 * columns, so renaming one here changes writes and reads together.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_IDRUTA = "id_ruta";
	public static final String KEY_NOMBRE = "nombre";
	public static final String KEY_DIRECCION = "direccion";
	public static final String KEY_LOCALIDAD = "localidad";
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
	public static final String KEY_CHECKEDINAT = "checked_in_at";
	public static final String KEY_CHECKEDOUTAT = "checked_out_at";
	public static final String KEY_MODIFIED = "modified";
	public static final String KEY_SELLERS = "sellers";
	public static final String KEY_MERCHLASTVISIT = "merch_last_visit";
	public static final String KEY_TLLASTVISIT = "tl_last_visit";
	public static final String KEY_OPVLASTVISIT = "opv_last_visit";
	private DatabaseHelper dbHelper;
	/**
	 * Set only by open; until then it is null and any query or update throws NullPointerException.
	 */
	private SQLiteDatabase database;
	private Context context;

	public PDVDbAdapter(Context c) {
		context = c;
	}

	// ---opens the database---
	public PDVDbAdapter open() {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// dbHelper is also set only by open, so close must follow a call to open.
		dbHelper.close();
	}

	// ---insert a node into the database---
	public long insert(int id, String nombre, String direccion, String localidad, int id_ruta,
			String latitud, String longitud, int id_canal, int id_cadena, String cadena, 
			String manager, String commercial_name, String phone, String mail, int id_supplier, int id_cluster, 
			int sellers, String merch_last_visit, String tl_last_visit, String opv_last_visit)
	{
		ContentValues initialValues = new ContentValues();
		// The caller supplies _id, so the id from the JSON payload becomes the row key.
		initialValues.put(KEY_ROWID, id);
		initialValues.put(KEY_NOMBRE, nombre);
		initialValues.put(KEY_DIRECCION, direccion);
		initialValues.put(KEY_LOCALIDAD, localidad);
		initialValues.put(KEY_IDRUTA, id_ruta);
		initialValues.put(KEY_LATITUD, latitud);
		initialValues.put(KEY_LONGITUD, longitud);
		initialValues.put(KEY_IDCANAL, id_canal);
		initialValues.put(KEY_IDCADENA, id_cadena);
		initialValues.put(KEY_CADENA, cadena);
		initialValues.put(KEY_MANAGER, manager);
		initialValues.put(KEY_COMERCIALNAME, commercial_name);
		initialValues.put(KEY_PHONE, phone);
		initialValues.put(KEY_MAIL, mail);
		initialValues.put(KEY_SUPPLIERID, id_supplier);
		initialValues.put(KEY_IDCLUSTER, id_cluster);
		initialValues.put(KEY_SELLERS, sellers);
		initialValues.put(KEY_MERCHLASTVISIT, merch_last_visit);
		initialValues.put(KEY_TLLASTVISIT, tl_last_visit);
		initialValues.put(KEY_OPVLASTVISIT, opv_last_visit);
		// SQLiteDatabase.insert returns the new row id, or -1 when SQLite rejects the row, for
		// example on a duplicate key.
		return database.insert("nodes", null, initialValues);
	}

	public boolean update(Pdv obj)
	{
		boolean res = true;
		ContentValues args = new ContentValues();
		// _id is written back with its own value, so the row keeps its key.
		args.put(KEY_ROWID, obj.id);
		args.put(KEY_COMERCIALNAME, obj.commercial_name);
		args.put(KEY_DIRECCION, obj.direccion);
		args.put(KEY_MANAGER, obj.manager);
		args.put(KEY_PHONE, obj.phone);
		args.put(KEY_MAIL, obj.mail);
		args.put(KEY_SUPPLIERID, obj.id_supplier);
		args.put(KEY_IDCLUSTER, obj.id_cluster);
		args.put(KEY_CHECKEDOUTAT, obj.checked_out_at);
		args.put(KEY_CHECKEDINAT, obj.checked_in_at);
		// Every update marks the row modified; ContentValues stores the Boolean as 1, which
		// fillObj and fillObjs read back as true.
		args.put(KEY_MODIFIED, true);
		// True only when a row with obj.id existed and was changed.
		res = database.update("nodes", args, KEY_ROWID + "=" + obj.id, null) > 0;
		return res;
	}
	
	// ---replaces all nodes with the ones in the JSON "nodes" array---
	public void loadFromJson(JSONObject json) throws JSONException
	{
		// A missing nodes array throws here, before deleteAll, so the table is left as it was.
		JSONArray arr = json.getJSONArray("nodes");
		// After this delete, a JSONException from a later element ends the loop and leaves only
		// the elements already inserted.
		this.deleteAll();
		int i = 0;
		while (i < arr.length())
		{
			JSONObject c = arr.getJSONObject(i);
			// Each key is required: getInt and getString throw JSONException when a key is absent,
			// and getInt also throws on non-numeric text.
			int    row_id			= c.getInt("id");
			String row_nombre		= c.getString("nombre");
			String row_direccion	= c.getString("direccion");
			String row_localidad	= c.getString("localidad");
			int    row_ruta			= c.getInt("id_ruta");
			// The payload keys lat and lng feed the latitud and longitud columns.
			String row_latitud		= c.getString("lat");
			String row_longitud		= c.getString("lng");
			int	   row_id_canal		= c.getInt("id_canal");
			int	   row_id_cadena	= c.getInt("id_cadena");
			String row_cadena		= c.getString("cadena");
			String row_manager		= c.getString("manager");
			String row_comercialname= c.getString("comercial_name");
			String row_phone 		= c.getString("phone");
			String row_mail			= c.getString("mail");
			int    row_supplierid	= c.getInt("id_supplier");
			int row_id_cluster 		= c.getInt("id_cluster");
			
			int row_sellers = c.getInt("sellers");
			
			String str_merchlastvisit	= c.getString("merch_last_visit");
			String str_tllastvisit		= c.getString("tl_last_visit");
			String str_opvlastvisit		= c.getString("opv_last_visit");
			// insert's return value is not checked, so a rejected row does not stop the loop.
			this.insert(row_id, row_nombre, row_direccion, row_localidad, row_ruta, row_latitud, row_longitud, 
					row_id_canal, row_id_cadena, row_cadena, row_manager, row_comercialname, row_phone, row_mail, row_supplierid, row_id_cluster, row_sellers,
					str_merchlastvisit, str_tllastvisit, str_opvlastvisit);
			i++;
		}
	}
	
	public void queryValues(String query)
	{
		// Runs the given SQL text as is, with no bound arguments and no result returned.
		database.execSQL(query);
	}

	// ---deletes a particular node---
	public boolean delete(long rowId) {
		// True when a row with this id was removed.
		return database.delete("nodes", KEY_ROWID + "="
				+ rowId, null) > 0;
	}

	public boolean deleteAll() {
		// Rows whose _id is 0 are kept; returns false when nothing was removed, such as on an
		// empty table.
		return database.delete("nodes", KEY_ROWID + "<> 0",
				null) > 0;
	}
	
	public ArrayList<Pdv> fetchAll() {
		ArrayList<Pdv> pdvs;
		// All columns, ordered by nombre, so the list comes back sorted by name.
		Cursor mCursor = database.query("nodes", new String[] { "*" }, null,
				null, null, null, KEY_NOMBRE);
		pdvs = this.fillObjs(mCursor);
		mCursor.close();
		return pdvs;
	}

	// ---retrieves completed objects to fill list---
	public ArrayList<Pdv> fetchAllCompletos() {
		ArrayList<Pdv> nodes;
		Cursor mCursor = database.query("nodes", new String[] { "*" },
				KEY_CHECKEDOUTAT+" IS NOT NULL", null, null, null, KEY_NOMBRE);
		nodes = this.fillObjs(mCursor);
		mCursor.close();
		return nodes;
	}
	
	// ---retrieves incomplete objects to fill list---
	public ArrayList<Pdv> fetchAllIncompletos() {
		ArrayList<Pdv> nodes;
		Cursor mCursor = database.query("nodes", new String[] { "*" },
				KEY_CHECKEDOUTAT+" IS NULL", null, null, null, KEY_NOMBRE);
		nodes = this.fillObjs(mCursor);
		mCursor.close();
		return nodes;
	}	
		
	public ArrayList<Pdv> fetchById(String id) {
		ArrayList<Pdv> nodes;
		// The id is bound as a parameter; the list is empty when no row matches.
		Cursor mCursor = database.query(true, "nodes",
				new String[] { "*" }, KEY_ROWID + "=?", new String[] { String.valueOf(id) }, null,
				null, null, null);
		nodes = this.fillObjs(mCursor);
		mCursor.close();
		return nodes;
	}

	// ---retrieves a particular node---
	public Cursor fetch(int node_id) throws SQLException {
		Cursor mCursor =

		database.query(true, "nodes", new String[] { "*" },
				KEY_ROWID + "=" + node_id, null, null, null, null, null);
		if (mCursor != null) {
			// The cursor is left on its first row and must be closed by the caller, as fetchObj
			// does.
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	public Pdv fetchObj(int node_id) {
		// With no matching row, fillObj returns a Pdv with default field values.
		Cursor mCursor = this.fetch(node_id);
		Pdv obj = this.fillObj(mCursor);
		mCursor.close();
		return obj;
	}

	public Pdv fillObj(Cursor cursor)
	{
		Pdv obj = new Pdv();
		// Every row overwrites the same Pdv, so with several rows the result holds the last one;
		// with none it stays a fresh Pdv.
		if (cursor.moveToFirst()) {
			do {
				obj.id		= cursor.getInt(cursor.getColumnIndex(KEY_ROWID));
				obj.direccion = cursor.getString(cursor.getColumnIndex(KEY_DIRECCION));
				obj.localidad = cursor.getString(cursor.getColumnIndex(KEY_LOCALIDAD));
				obj.id_ruta	 = cursor.getInt(cursor.getColumnIndex(KEY_IDRUTA));
				obj.lat	 = cursor.getString(cursor.getColumnIndex(KEY_LATITUD));
				obj.lng	 = cursor.getString(cursor.getColumnIndex(KEY_LONGITUD));
				obj.id_canal = cursor.getInt(cursor.getColumnIndex(KEY_IDCANAL));
				obj.id_cadena		= cursor.getInt(cursor.getColumnIndex(KEY_IDCADENA));
				obj.cadena 			= cursor.getString(cursor.getColumnIndex(KEY_CADENA));
				obj.manager			= cursor.getString(cursor.getColumnIndex(KEY_MANAGER));
				obj.commercial_name	= cursor.getString(cursor.getColumnIndex(KEY_COMERCIALNAME));
				obj.phone			= cursor.getString(cursor.getColumnIndex(KEY_PHONE));
				obj.mail			= cursor.getString(cursor.getColumnIndex(KEY_MAIL));
				obj.id_cluster 		= cursor.getInt(cursor.getColumnIndex(KEY_IDCLUSTER));
				obj.id_supplier   	= cursor.getInt(cursor.getColumnIndex(KEY_SUPPLIERID));
				obj.nombre = cursor.getString(cursor.getColumnIndex(KEY_NOMBRE));
				// modified is true only when the column holds exactly 1.
				obj.modified = (cursor.getInt(cursor.getColumnIndex(KEY_MODIFIED)) == 1 ? true : false);
				obj.id_supplier = cursor.getInt(cursor.getColumnIndex(KEY_SUPPLIERID));
				obj.checked_in_at = cursor.getString(cursor.getColumnIndex(KEY_CHECKEDINAT));
				obj.checked_out_at = cursor.getString(cursor.getColumnIndex(KEY_CHECKEDOUTAT));
				obj.sellers = cursor.getInt(cursor.getColumnIndex(KEY_SELLERS));
				obj.merch_last_visit	= cursor.getString(cursor.getColumnIndex(KEY_MERCHLASTVISIT));
				obj.tl_last_visit	= cursor.getString(cursor.getColumnIndex(KEY_TLLASTVISIT));
				obj.opv_last_visit	= cursor.getString(cursor.getColumnIndex(KEY_OPVLASTVISIT));
			} while (cursor.moveToNext());
		}
		return obj;
	}
	
	public ArrayList<Pdv> fillObjs(Cursor cursor)
	{
		// One new Pdv per row in cursor order, so the list keeps the query's sort; an empty cursor
		// gives an empty list.
		ArrayList<Pdv> objs = new ArrayList<Pdv>();
		if (cursor.moveToFirst()) {
			do {
				Pdv obj = new Pdv();
				obj.id		= cursor.getInt(cursor.getColumnIndex(KEY_ROWID));
				obj.direccion = cursor.getString(cursor.getColumnIndex(KEY_DIRECCION));
				obj.localidad = cursor.getString(cursor.getColumnIndex(KEY_LOCALIDAD));
				obj.id_ruta	 = cursor.getInt(cursor.getColumnIndex(KEY_IDRUTA));
				obj.lat	 = cursor.getString(cursor.getColumnIndex(KEY_LATITUD));
				obj.lng	 = cursor.getString(cursor.getColumnIndex(KEY_LONGITUD));
				obj.id_canal = cursor.getInt(cursor.getColumnIndex(KEY_IDCANAL));
				obj.id_cadena		= cursor.getInt(cursor.getColumnIndex(KEY_IDCADENA));
				obj.cadena 			= cursor.getString(cursor.getColumnIndex(KEY_CADENA));
				obj.manager			= cursor.getString(cursor.getColumnIndex(KEY_MANAGER));
				obj.commercial_name	= cursor.getString(cursor.getColumnIndex(KEY_COMERCIALNAME));
				obj.phone			= cursor.getString(cursor.getColumnIndex(KEY_PHONE));
				obj.mail			= cursor.getString(cursor.getColumnIndex(KEY_MAIL));
				obj.id_cluster 		= cursor.getInt(cursor.getColumnIndex(KEY_IDCLUSTER));
				obj.id_supplier   	= cursor.getInt(cursor.getColumnIndex(KEY_SUPPLIERID));
				obj.nombre = cursor.getString(cursor.getColumnIndex(KEY_NOMBRE));
				obj.modified = (cursor.getInt(cursor.getColumnIndex(KEY_MODIFIED)) == 1 ? true : false);
				obj.id_supplier = cursor.getInt(cursor.getColumnIndex(KEY_SUPPLIERID));
				obj.checked_in_at = cursor.getString(cursor.getColumnIndex(KEY_CHECKEDINAT));
				obj.checked_out_at = cursor.getString(cursor.getColumnIndex(KEY_CHECKEDOUTAT));
				obj.sellers = cursor.getInt(cursor.getColumnIndex(KEY_SELLERS));
				obj.merch_last_visit	= cursor.getString(cursor.getColumnIndex(KEY_MERCHLASTVISIT));
				obj.tl_last_visit	= cursor.getString(cursor.getColumnIndex(KEY_TLLASTVISIT));
				obj.opv_last_visit	= cursor.getString(cursor.getColumnIndex(KEY_OPVLASTVISIT));
				objs.add(obj);
			} while (cursor.moveToNext());
		}
		return objs;
	}

	// ---returns the id of a checked-in but not checked-out node, or 0---
	public int hasPending()
	{
		// Pending means checked in but not yet checked out, the state checkin leaves and checkout
		// ends.
		String where = "checked_in_at IS NOT NULL AND checked_out_at IS NULL";
		Cursor mCursor = database.query(true, "nodes",
				new String[] { KEY_ROWID }, where, null, null, null,
				null, null);
		// With several pending rows, the first one the query returns is used; the query sets no
		// order.
		if (mCursor!=null && mCursor.moveToFirst())
		{
			int id = mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID));
			mCursor.close();
			return id;
		}
		else
		{
			if (mCursor != null)
				mCursor.close();
			// 0 is returned when no node is pending.
			return 0;
		}
	}

	// ---updates the location of a node---
	public long setLocation(int rowId, double latitud, double longitud) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_LATITUD, latitud);
		args.put(KEY_LONGITUD, longitud);
		// Returns the number of rows changed: 1 when rowId exists, 0 otherwise.
		return database.update("nodes", args, KEY_ROWID + "= " + rowId, null);
	}

	public long checkin(int rowId) 
	{
		ContentValues args = new ContentValues();
		Date today = new java.util.Date();
		// The time is stored as milliseconds since the epoch in text; a check-in 1.5 seconds after
		// the epoch would store "1500".
		args.put(KEY_CHECKEDINAT, String.valueOf(today.getTime()));
		// Clearing checked_out_at puts the node back among fetchAllIncompletos.
		args.putNull(KEY_CHECKEDOUTAT);
		// The IS NULL guard makes a second checkin change nothing and return 0, so the first
		// check-in time is kept.
		return database.update("nodes", args, KEY_ROWID + "= " + rowId + " AND checked_in_at IS NULL", null);
	}
	
	public long checkout(String rowId)
	{
		ContentValues args = new ContentValues();
		Date today = new java.util.Date();
		args.put(KEY_CHECKEDOUTAT, String.valueOf(today.getTime()));
		// Each call overwrites checked_out_at, whether or not the node was checked in; rowId is
		// bound as a parameter.
		return database.update("nodes", args, KEY_ROWID + "= ?", new String[] { String.valueOf(rowId) });
	}
}
