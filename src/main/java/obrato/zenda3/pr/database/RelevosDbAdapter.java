package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pr.model.Checkout;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter over the "checkouts" table. Rows are mapped to Checkout objects. open() must run before
 * any other method, because database stays null until then.
 */
public class RelevosDbAdapter {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;
	
	/**
	 * Column names of the checkouts table. fillObjs reads every one of these by name, so renaming
	 * a column means renaming it here too.
	 */
	public static final String KEY_FILEPATH = "filepath";
	public static final String KEY_PDVID = "pdv_id";
	public static final String KEY_USUARIO = "usuario_id";
	public static final String KEY_FORMULARIOID = "formulario_id";
	public static final String KEY_REFERENCIAID = "referencia_id";
	public static final String KEY_VALOR = "valor";
	public static final String KEY_TEXTO = "texto";
	/**
	 * Android cursor adapters expect the row id column to be named "_id".
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CATEGORY = "categoria";
	public static final String KEY_ROUTEID = "route_id";
	public static final String KEY_ACTIVE = "active";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	public static final String KEY_CREATEDAT = "created_at";
	

	public RelevosDbAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns this so it can be chained after the constructor. Each call creates a new helper, and
	 * close() only closes the most recent one.
	 */
	public RelevosDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Requires open() to have been called first, since dbHelper is null until then.
	 */
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Inserts each checkout that passes the filter below. Return values are discarded, so a row
	 * the database rejects (-1) is dropped without notice.
	 */
	public void insert(ArrayList<Checkout> objs) {
		// The test short-circuits, so an inactive checkout is inserted without reading valor, tipo
		// or texto. texto must be non-null for an active checkout with valor <= 0 and tipo other
		// than 3 or 8, because equals is called on it.
		for( Checkout obj : objs ) {
			// Active checkouts without value, text or a type 3/8 are skipped
			if( !obj.active || obj.valor > 0 || obj.tipo == 3 || obj.tipo == 8 || !obj.texto.equals("") ) {
				insert( obj.id_usuario, obj.id_pdv, obj.categoria, obj.id_formulario, obj.id_tag, obj.valor, obj.texto, obj.texto, obj.id_ruta, obj.lat, obj.lng, obj.active );
			}
		}
	}
	
	/**
	 * Create a new Relevos
	 */
	public long insert( int usuario_id, int pdv_id, String categoria, int formulario_id, int referencia_id, double valor, String texto, String filepath, int id_ruta, String lat, String lng, boolean active ) {
		// Typed insert used by the list insert. It writes route, lat, lng and active but never
		// created_at, so those rows get the column's default or NULL.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_USUARIO, usuario_id);
		initialValues.put(KEY_PDVID, pdv_id);
		initialValues.put(KEY_CATEGORY, categoria);
		initialValues.put(KEY_REFERENCIAID, referencia_id);
		initialValues.put(KEY_FORMULARIOID, formulario_id);
		initialValues.put(KEY_VALOR, valor);
		initialValues.put(KEY_TEXTO, texto);
		initialValues.put(KEY_FILEPATH, filepath);
		// A Boolean is stored as 1 or 0, which matches fillObjs, where only 1 reads as active.
		initialValues.put(KEY_ACTIVE, active);
		initialValues.put(KEY_ROUTEID, id_ruta);
		initialValues.put(KEY_LAT, lat);
		initialValues.put(KEY_LNG, lng);
		// insert returns the new row id, or -1 on failure instead of throwing.
		return database.insert("checkouts", null, initialValues);
	}

	//Create a new Relevos
	public long insert(String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath, long rowId) {
		// A rowId above 0 is written as _id; 0 or below lets the database assign one. This
		// overload sets neither route_id nor active.
		ContentValues initialValues = createContentValues(rowId, usuario_id, pdv_id, categoria, formulario_id, referencia_id, valor, texto, filepath);
		return database.insert("checkouts", null, initialValues);
	}
	
	//Create a new Relevos
	public long insert(String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath, String ruta_id) {
		// rowId 0 means _id is always assigned by the database. route_id is written as well.
		ContentValues initialValues = createContentValues(0, usuario_id, pdv_id, categoria, formulario_id, referencia_id, valor, texto, filepath, ruta_id);
		return database.insert("checkouts", null, initialValues);
	}
	
	//Create a new Relevos
	public long insert(String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath, String ruta_id, int active) {
		// active is stored as given, and fillObjs treats only 1 as active.
		ContentValues initialValues = createContentValues(0, usuario_id, pdv_id, categoria, formulario_id, referencia_id, valor, texto, filepath, ruta_id, active);
		return database.insert("checkouts", null, initialValues);
	}

	/**
	 * Update the Relevos
	 */
	public boolean update(long rowId, String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath) {
		// Rebuilds every column, including created_at with the current time, so an update also
		// resets created_at. An empty filepath leaves the stored path untouched.
		ContentValues updateValues = createContentValues( rowId, usuario_id, pdv_id, categoria, formulario_id, referencia_id, valor, texto, filepath );
		return database.update("checkouts", updateValues,
				KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Update the Relevos filename
	 */
	public boolean updateFilename(String old_filename, String filename) {
		// Writes filename into the texto column of every row whose filepath equals old_filename.
		// Returns true if at least one row matched.
		ContentValues values = new ContentValues();		
		values.put(KEY_TEXTO, filename);
		return database.update("checkouts", values, KEY_FILEPATH+"=?", new String[] { String.valueOf(old_filename) }) > 0;
	}
	
	public void queryValues( String query ) {
		// Runs the statement as given with no row count returned; execSQL is not meant for
		// statements that return data.
		database.execSQL(query);
	}

	/**
	 * Delete the Relevos with the given rowId
	 */
	public boolean delete(long rowId) {
		return database.delete("checkouts", KEY_ROWID
				+ "=" + rowId, null) > 0;
	}
	
	/**
	 * Delete all the Relevos
	 */
	public boolean deleteAll() {
		// A non-null where clause makes delete report the number of rows removed, so the result is
		// false only when nothing was deleted.
		return database.delete("checkouts", KEY_ROWID
				+ "<> 0", null) > 0;
	}
	
	/**
	 * Delete the Relevos with the given pdv_id
	 */
	public boolean deleteByPdvId(String pdv_id) {
		// String.valueOf on a null pdv_id binds the text "null", which matches only rows holding
		// that text.
		return database.delete("checkouts", KEY_PDVID
				+ "= ?", new String[] { String.valueOf(pdv_id) }) > 0;
	}
	

	/**
	 * Delete the Relevos with the given pdv_id and form_id
	 */
	public boolean deleteByPdvIdAndFormId(String pdv_id, String form_id) {
		return database.delete("checkouts", KEY_PDVID
				+ "= ? AND " + KEY_FORMULARIOID + "= ?", new String[] { String.valueOf(pdv_id), String.valueOf(form_id) }) > 0;
	}
	/**
	 * Delete the Relevos with the given pdv_id and form_id and category
	 */
	public boolean deleteByPdvIdAndFormIdAndCategory(int pdv_id, int form_id, String category) {
		// The ids are concatenated as ints; only category is bound as a parameter.
		return database.delete("checkouts", KEY_PDVID
				+ "=" + pdv_id + " AND " + KEY_FORMULARIOID + "=" + form_id + " AND " + KEY_CATEGORY + "= ?", new String[] { String.valueOf(category) }) > 0;
	}
	
	/**
	 * Delete the Relevos with the given pdv_id and form_id and tag_id
	 */
	public boolean deleteByPdvIdAndFormIdAndTagId(int pdv_id, int form_id, int tag_id) {
		return database.delete("checkouts", KEY_PDVID
				+ "=" + pdv_id + " AND " + KEY_FORMULARIOID + "=" + form_id + " AND " + KEY_REFERENCIAID + "=" + tag_id, null) > 0;
	}

	/**
	 * Return the list of all Checkouts in the database
	 * 
	 * @return ArrayList<Checkout>
	 */
	public ArrayList<Checkout> fetchAll() {
		// "*" is needed because fillObjs looks up every KEY_ column, and getColumnIndex returns -1
		// for any column not selected.
		String[] cols = { "*" };
		Cursor cur = database.query( "checkouts", cols, null, null, null, null, null);
		ArrayList<Checkout> objs = fillObjs( cur );
		cur.close();
		return objs;
	}

	/**
	 * Return the list of Checkouts of the given pdv_id
	 * 
	 * @return ArrayList<Checkout>
	 */
	public ArrayList<Checkout> fetchByNodeId(String pdv_id) {
		String[] cols = { "*" };
		Cursor cur = database.query( true, "checkouts", cols, KEY_PDVID + "= ?", new String[] { String.valueOf(pdv_id) }, null, null, null, null);
		ArrayList<Checkout> objs = fillObjs( cur );
		cur.close();
		return objs;
	}

	/**
	 * Copies every row into a Checkout, starting from the first row; an empty cursor yields an
	 * empty list. The cursor is left open and positioned past the last row, so closing it is up to
	 * the caller.
	 */
	public ArrayList<Checkout> fillObjs( Cursor cur ) {
		ArrayList<Checkout> objs = new ArrayList<Checkout>();
		if (cur.moveToFirst()) {
			do {
				Checkout obj = new Checkout();
				obj.id = cur.getInt(cur.getColumnIndex( KEY_ROWID )); 
				obj.id_usuario = cur.getInt(cur.getColumnIndex( KEY_USUARIO )); 
				obj.id_pdv = cur.getInt(cur.getColumnIndex( KEY_PDVID )); 
				obj.id_ruta = cur.getInt(cur.getColumnIndex( KEY_ROUTEID )); 
				obj.categoria = cur.getString(cur.getColumnIndex( KEY_CATEGORY )); 
				obj.id_formulario = cur.getInt(cur.getColumnIndex( KEY_FORMULARIOID )); 
				obj.id_tag = cur.getInt(cur.getColumnIndex( KEY_REFERENCIAID )); 
				obj.valor = cur.getDouble(cur.getColumnIndex( KEY_VALOR )); 
				obj.texto = cur.getString(cur.getColumnIndex( KEY_TEXTO )); 
				obj.filename = cur.getString(cur.getColumnIndex( KEY_FILEPATH )); 
				// Only a stored 1 is active; 0, NULL (read as 0) or any other number is inactive.
				obj.active = cur.getInt(cur.getColumnIndex( KEY_ACTIVE )) == 1; 
				obj.lat = cur.getString(cur.getColumnIndex( KEY_LAT )); 
				obj.lng = cur.getString(cur.getColumnIndex( KEY_LNG )); 
				// created_at holds milliseconds since the epoch as text, as written by
				// createContentValues.
				obj.created_at = cur.getString(cur.getColumnIndex( KEY_CREATEDAT )); 
				objs.add(obj);
			} while (cur.moveToNext());
		}
		return objs;
	}
	
	/**
	 * Return a Cursor over the distinct pdv_ids in the database
	 * 
	 * @return Cursor over all pdv_ids
	 */
	public  Cursor fetchPdvIds() {
		// distinct on the single pdv_id column, so each id appears once. The caller must close the
		// cursor.
		String[] cols = { KEY_PDVID };
		Cursor cur = database.query( true, "checkouts", cols, null, null, null, null, null, null);
		return cur;
	}

	/**
	 * Return a Cursor positioned at the Relevos that matches the given rowId
	 * 
	 * @param rowId id of Relevos to retrieve
	 * @return Cursor positioned to matching Relevos, if found
	 * @throws SQLException if Relevos could not be found/retrieved
	 */
	public Cursor fetch(long rowId) throws SQLException {
		// Only these nine columns are selected, so this cursor lacks route_id, active, lat, lng
		// and created_at and cannot be passed to fillObjs.
		String[] cols = { KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH };

		// An unmatched rowId yields an empty cursor rather than an exception; check getCount()
		// before reading.
		Cursor mCursor = database.query(true, "checkouts", cols, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	/**
	 * Return a Cursor positioned at the Relevos that matches the given form_id
	 * 
	 * @param form_id id of Form to retrieve
	 * @return Cursor positioned to matching Relevos, if found
	 */
	public Cursor fetchByFormularioId( String form_id ) {
		// Several rows may share a form_id; the cursor is left on the first of them, in no defined
		// order.
		String[] cols = { KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH };

		Cursor mCursor = database.query(true, "checkouts", cols, KEY_FORMULARIOID + "= ?", new String[] { String.valueOf(form_id) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}
	
	/**
	 * Return a Cursor positioned at the Relevos that matches the given form_id and pdv_id
	 * 
	 * @param form_id id of Form to retrieve
	 * @param pdv_id id of PDV to retrieve
	 * @return Cursor positioned to matching Relevos, if found
	 */
	public Cursor fetchByFormularioIdAndPdvId(String form_id, String pdv_id) {
		// Unlike the neighbouring fetches, this selects "*", so its cursor can be handed to
		// fillObjs.
		String[] cols = { "*" };
		Cursor mCursor = database.query(true, "checkouts", cols, KEY_FORMULARIOID + "= ? AND " + KEY_PDVID + "= ?", new String[] { String.valueOf(form_id), String.valueOf(pdv_id) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}


	/**
	 * Return a Cursor positioned at the Relevos that matches the given form_id, pdv_id and category
	 * 
	 * @return Cursor positioned to matching Relevos, if found
	 */
	public Cursor fetchByFormularioIdAndPdvIdAndCategory(String form_id, String pdv_id, String category) {
		String[] cols = { KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH };
		Cursor mCursor = database.query(true, "checkouts", cols, KEY_FORMULARIOID + "= ? AND " + KEY_PDVID + "= ? AND " + KEY_CATEGORY + " = ?", new String[] { String.valueOf(form_id), String.valueOf(pdv_id), String.valueOf(category) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Return a Cursor positioned at the Relevos that matches the given pdv_id
	 * 
	 * @param pdv_id id of PDV to retrieve
	 * @return Cursor positioned to matching Relevos, if found
	 */
	public Cursor fetchByPdvId( String pdv_id ) {
		String[] cols = { KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH };
		Cursor mCursor = database.query(true, "checkouts", cols, KEY_PDVID + "= ?", new String[] { String.valueOf(pdv_id) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Return the value of the Relevos that matches the given pdv_id, form_id and tag_id
	 * 
	 * @param node_id id of PDV to retrieve
	 * @return String value, or an empty string if not found
	 */
	public String getValueByPdvIdFormIdAndTagId( String node_id, String form_id, String tag_id ) {
		String[] cols = { KEY_VALOR };
		String operator = "=";
		// Without ORDER BY, which of several matching rows comes first is undefined.
		Cursor mCursor = database.query(true, "checkouts", cols, KEY_PDVID + operator + " ? AND " + KEY_FORMULARIOID + operator + " ? AND " + KEY_REFERENCIAID + operator + " ?", new String[] { String.valueOf(node_id), String.valueOf(form_id), String.valueOf(tag_id) }, null, null, null, null);
		if (mCursor != null && mCursor.moveToFirst() ) {
			// A valor stored as the double 5 reads back as "5.0". A NULL valor returns null, not
			// "".
			String value = mCursor.getString(mCursor.getColumnIndex(KEY_VALOR));
			mCursor.close();
			return value;
		}
		mCursor.close();
		return "";
	}
	

	/**
	 * Return the number of Relevos that match the given pdv_id
	 * 
	 * @param pdv_id id of PDV to count
	 * @return number of matching Relevos
	 */
	public int getCountByPdvId( String pdv_id ) {
		String[] cols = { KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH };
		// getCount walks the whole result, so this loads every matching row just to count it.
		Cursor mCursor = database.query(true, "checkouts", cols, KEY_PDVID + "= ?", new String[] { String.valueOf(pdv_id) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
	/**
	 * Set the Location of a PDV
	 * 
	 * @param pdv_id id of PDV to update
	 * @return number of rows updated
	 */
	public long setLocation(String pdv_id, String lat, String lng) {
		// Sets lat and lng on every checkout row of the pdv. Returns the number of rows changed,
		// which is 0 when the pdv has none.
		ContentValues values = new ContentValues();		
		values.put(KEY_LAT, lat);
		values.put(KEY_LNG, lng);
		return database.update("checkouts", values, KEY_PDVID+"=?", new String[] { String.valueOf(pdv_id) });
	}
	
	/**
	 * Create values to insert / update structure
	 * 
	 * @param usuario_id usuario_id value
	 * @param referencia_id referencia_id value
	 */
	private ContentValues createContentValues(long rowId, String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath) {
		// Shared rules of all three builders: _id is written only when rowId > 0, and filepath is
		// omitted when empty so an update keeps the stored path. filepath must be non-null, since
		// equals is called on it.
		ContentValues values = new ContentValues();
		if( rowId > 0 ) {
			values.put(KEY_ROWID, rowId);
		}
		values.put(KEY_USUARIO, usuario_id);
		values.put(KEY_PDVID, pdv_id);
		values.put(KEY_FORMULARIOID, formulario_id);
		values.put(KEY_CATEGORY, categoria);
		values.put(KEY_REFERENCIAID, referencia_id);
		values.put(KEY_VALOR, valor);
		values.put(KEY_TEXTO, texto);
		if( !filepath.equals("") ) {
			values.put(KEY_FILEPATH, filepath);
		}
		// Milliseconds as a decimal string; these compare correctly as text only while they have
		// the same number of digits.
		values.put(KEY_CREATEDAT, String.valueOf(new Date().getTime()));
		return values;
	}
	
	/**
	 * Create values to insert / update structure
	 * 
	 * @param ruta_id route_id value
	 */
	private ContentValues createContentValues(long rowId, String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath, String ruta_id) {
		// Same as the nine-argument builder, plus route_id.
		ContentValues values = new ContentValues();
		if( rowId > 0 ) {
			values.put(KEY_ROWID, rowId);
		}
		values.put(KEY_USUARIO, usuario_id);
		values.put(KEY_PDVID, pdv_id);
		values.put(KEY_FORMULARIOID, formulario_id);
		values.put(KEY_CATEGORY, categoria);
		values.put(KEY_REFERENCIAID, referencia_id);
		values.put(KEY_VALOR, valor);
		values.put(KEY_TEXTO, texto);
		if( !filepath.equals("") ) {
			values.put(KEY_FILEPATH, filepath);
		}
		values.put(KEY_ROUTEID, ruta_id);
		values.put(KEY_CREATEDAT, String.valueOf(new Date().getTime()));
		return values;
	}
	
	/**
	 * Create values to insert / update structure
	 * 
	 * @param ruta_id route_id value
	 * @param active active value
	 */
	private ContentValues createContentValues(long rowId, String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath, String ruta_id, int active) {
		// Same as the ten-argument builder, plus active stored as the given int.
		ContentValues values = new ContentValues();
		if( rowId > 0 ) {
			values.put(KEY_ROWID, rowId);
		}
		values.put(KEY_USUARIO, usuario_id);
		values.put(KEY_PDVID, pdv_id);
		values.put(KEY_FORMULARIOID, formulario_id);
		values.put(KEY_CATEGORY, categoria);
		values.put(KEY_REFERENCIAID, referencia_id);
		values.put(KEY_VALOR, valor);
		values.put(KEY_TEXTO, texto);
		if( !filepath.equals("") ) {
			values.put(KEY_FILEPATH, filepath);
		}
		values.put(KEY_ROUTEID, ruta_id);
		values.put(KEY_ACTIVE, active);
		values.put(KEY_CREATEDAT, String.valueOf(new Date().getTime()));
		return values;
	}
}
