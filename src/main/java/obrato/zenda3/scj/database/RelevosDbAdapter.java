/*
 * Stores Checkout records in the "checkouts" table of the SQLite database opened through
 * DatabaseHelper. open() must run before any other method, because it creates the helper and the
 * writable database that every query uses; close() releases them. Rows come in through several
 * insert overloads: a batch one that filters Checkout objects, a typed one, and String ones that
 * build their ContentValues through createContentValues. Reads either return Cursors that the
 * caller must close, or lists of Checkout objects built by fillObjs. Deletes and updates report
 * whether at least one row changed.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.scj.model.Checkout;

import java.util.ArrayList;
import java.util.Date;

public class RelevosDbAdapter {
	
	/**
	 * Column names of the checkouts table; every WHERE clause and ContentValues key below is built
	 * from these constants.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_USUARIO = "usuario_id";
	public static final String KEY_PDVID = "pdv_id";
	public static final String KEY_CATEGORY = "categoria";
	public static final String KEY_FORMULARIOID = "formulario_id";
	public static final String KEY_REFERENCIAID = "referencia_id";
	public static final String KEY_VALOR = "valor";
	public static final String KEY_TEXTO = "texto";
	public static final String KEY_FILEPATH = "filepath";
	public static final String KEY_ACTIVE = "active";
	public static final String KEY_ROUTEID = "route_id";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	/**
	 * Filled only by createContentValues, with the current time in milliseconds as text; the typed
	 * insert does not set it.
	 */
	public static final String KEY_CREATEDAT = "created_at";
	
	private Context context;
	/**
	 * Null until open() runs; each query method dereferences it.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	
	public RelevosDbAdapter(Context _context){
		this.context = _context;
	}
	
	/**
	 * Creates a new helper on each call; the returned adapter allows calls to be chained, as in
	 * new RelevosDbAdapter(ctx).open().
	 */
	public RelevosDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Needs open() to have run first, since dbHelper is only set there; after this, open() must be
	 * called again before further use.
	 */
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Each entry is checked and inserted on its own, so entries inserted before a failing one stay
	 * in the table.
	 */
	public void insert(ArrayList<Checkout> objs){
		for(Checkout obj:objs){
			// Active entries with no value, no text and not of type 3 or 8 are skipped
			if(!obj.active||obj.valor>0||obj.tipo==3||obj.tipo==8||!obj.texto.equals("")){
			// obj.texto fills both the texto and the filepath columns of the new row.
			insert(obj.id_usuario,obj.id_pdv,obj.categoria,obj.id_formulario,obj.id_tag,obj.valor,obj.texto,obj.texto,obj.id_ruta,obj.lat,obj.lng,obj.active);
			}
		}
	}
	
	/**
	 * Writes every column except _id and created_at, so SQLite assigns the id. Returns the new row
	 * id, or -1 if SQLiteDatabase.insert fails.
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
		// fillObjs reads this back as true only when the stored integer is 1.
		initialValues.put(KEY_ACTIVE, active);
		initialValues.put(KEY_ROUTEID, id_ruta);
		initialValues.put(KEY_LAT, lat);
		initialValues.put(KEY_LNG, lng);
		return database.insert("checkouts", null,initialValues);
	}
	
	/**
	 * A rowId ≤ 0 leaves _id out so SQLite assigns it, and a positive one inserts with that exact
	 * id.
	 */
	public long insert(String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath, long rowId){
		ContentValues initialValues = createContentValues(rowId,usuario_id, pdv_id, categoria, formulario_id, referencia_id, valor, texto, filepath);
		return database.insert("checkouts", null,initialValues);
	}
	
	/**
	 * Passes row id 0, so the new row always gets an id from SQLite.
	 */
	public long insert(String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath,String ruta_id){
		ContentValues initialValues = createContentValues(0,usuario_id, pdv_id, categoria, formulario_id, referencia_id, valor, texto, filepath,ruta_id);
		return database.insert("checkouts", null,initialValues);
	}
	
	public long insert(String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath,String ruta_id,int active){
		ContentValues initialValues = createContentValues(0,usuario_id, pdv_id, categoria, formulario_id, referencia_id, valor, texto, filepath,ruta_id,active);
		return database.insert("checkouts", null,initialValues);
	}
	
	/**
	 * Because createContentValues also stamps created_at, an update resets it to the current time.
	 * An empty filepath leaves the stored filepath unchanged.
	 */
	public boolean update(long rowId,String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor, String texto, String filepath) {
		ContentValues updateValues = createContentValues(rowId,usuario_id, pdv_id, categoria, formulario_id, referencia_id, valor, texto, filepath);
		return database.update("checkouts", updateValues, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Finds rows by filepath but writes the new name into texto, so filepath keeps the old name
	 * after the update.
	 */
	public boolean updateFilename(String old_filename, String filename) {
		ContentValues values = new ContentValues();
		values.put(KEY_TEXTO, filename);
		return database.update("checkouts", values, KEY_FILEPATH+"=?", new String[] { String.valueOf(old_filename) }) > 0;
	}
	
	/**
	 * Runs the given SQL text as-is on the same database; execSQL returns no rows.
	 */
	public void queryValues(String query) {
		database.execSQL(query);
	}
	
	public boolean delete(long rowId) {
		return database.delete("checkouts", KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Deletes every row whose _id is not 0 and returns false when nothing was deleted, for example
	 * on an empty table.
	 */
	public boolean deleteAll() {
		return database.delete("checkouts", KEY_ROWID + "<> 0", null) > 0;
	}
	
	public boolean deleteByPdvId(String pdv_id) {
		return database.delete("checkouts", KEY_PDVID + "= ?", new String[] { pdv_id }) > 0;
	}
	
	public boolean deleteByPdvIdAndFormId(String pdv_id,String form_id) {
		return database.delete("checkouts", KEY_PDVID + "= ? AND "+KEY_FORMULARIOID+"= ?", new String[] { pdv_id, form_id }) > 0;
	}
	
	/**
	 * String.valueOf on a null category yields "null", so a null category only matches rows whose
	 * category is the text "null".
	 */
	public boolean deleteByPdvIdAndFormIdAndCategory(int pdv_id,int form_id,String category) {
		return database.delete("checkouts", KEY_PDVID + "=" + pdv_id+" AND "+KEY_FORMULARIOID+"="+form_id+" AND "+KEY_CATEGORY+"= ?", new String[] { String.valueOf(category) }) > 0;
	}
	
	public boolean deleteByPdvIdAndFormIdAndTagId(int pdv_id,int form_id,int tag_id) {
		return database.delete("checkouts", KEY_PDVID + "=" + pdv_id+" AND "+KEY_FORMULARIOID+"="+form_id+" AND "+KEY_REFERENCIAID+"="+tag_id, null) > 0;
	}
	
	public ArrayList<Checkout> fetchAll() {
		Cursor cur = database.query("checkouts", new String[] { "*" }, null,null, null, null, null);
		ArrayList<Checkout> objs = fillObjs(cur);		
		cur.close();
		return objs;
	}
	
	/**
	 * The projection "*" includes _id, so DISTINCT cannot merge any two rows here.
	 */
	public ArrayList<Checkout> fetchByNodeId(String pdv_id) {
		Cursor cur = database.query(true, "checkouts", new String[] { "*" }, KEY_PDVID+"= ?", new String[] { pdv_id },null, null, null, null);
		ArrayList<Checkout> objs = fillObjs(cur);		
		cur.close();
		return objs;
	}
	
	/**
	 * Requires a cursor with every column read below. getColumnIndex returns -1 for a missing
	 * column, so cursors from the narrower fetch methods cannot be passed here. An empty cursor
	 * gives an empty list. The cursor is not closed.
	 */
	public ArrayList<Checkout> fillObjs(Cursor cur){
		ArrayList<Checkout> objs = new ArrayList<Checkout>();
		
		if(cur.moveToFirst()){
			do{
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
				// A NULL in the active column reads as 0, so the entry comes back inactive.
				obj.active = cur.getInt(cur.getColumnIndex(KEY_ACTIVE))==1;
				obj.lat = cur.getString(cur.getColumnIndex(KEY_LAT));
				obj.lng = cur.getString(cur.getColumnIndex(KEY_LNG));
				obj.created_at = cur.getString(cur.getColumnIndex(KEY_CREATEDAT));
				objs.add(obj);
			}while(cur.moveToNext());
		}
		return objs;
	}
	
	/**
	 * Returns each distinct pdv_id once; the cursor is not positioned, and the caller must close
	 * it.
	 */
	public Cursor fetchPdvIds(){
		return database.query(true, "checkouts", new String[] { KEY_PDVID }, null,null,null, null, null, null);
	}
	
	/**
	 * The cursor is already moved to the first row; with no match it is empty, so callers should
	 * check getCount() before reading. The projection omits route_id, active, lat, lng and
	 * created_at.
	 */
	public Cursor fetch(long rowId) throws SQLException {
		Cursor mCursor = database.query(true, "checkouts", new String[] {KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH}, KEY_ROWID + "=" + rowId, null,null, null, null, null);
		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor fetchByFormularioId(String form_id) {
		Cursor mCursor = database.query(true, "checkouts", new String[]  {KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH}, KEY_FORMULARIOID +"= ?", new String[] { form_id },null, null, null, null);
		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Unlike the other Cursor fetches, this selects every column, so its result can also be passed
	 * to fillObjs.
	 */
	public Cursor fetchByFormularioIdAndPdvId(String form_id,String pdv_id) {
		Cursor mCursor = database.query(true, "checkouts", 
				new String[]  {"*"}, 
				KEY_FORMULARIOID +"= ? AND "+KEY_PDVID+"= ?", new String[] { form_id, pdv_id },null, null, null, null);
		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor fetchByFormularioIdAndPdvIdAndCategory(String form_id,String pdv_id,String category) {
		Cursor mCursor = database.query(true, "checkouts", 
				new String[]  {KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH}, 
				KEY_FORMULARIOID +"= ? AND "+KEY_PDVID+"= ? AND "+KEY_CATEGORY+" = ?", new String[] { form_id, pdv_id, String.valueOf(category) },null, null, null, null);
		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}
		
	public Cursor fetchByPdvId(String pdv_id) {
		Cursor mCursor = database.query(true, "checkouts", 
				new String[]  {KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH}, 
				KEY_PDVID +"= ?", new String[] { pdv_id },null, null, null, null);
		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Returns the valor of the first matching row, converted to text by getString, or "" when no
	 * row matches. No ORDER BY is given, so with several matches the returned row depends on
	 * SQLite.
	 */
	public String getValueByPdvIdFormIdAndTagId(String node_id,String form_id,String tag_id){
		String result = "";
		Cursor mCursor = database.query(true, "checkouts", new String[]  {KEY_VALOR}, 
				KEY_PDVID +"= ? AND "+KEY_FORMULARIOID+"= ? AND "+KEY_REFERENCIAID+"= ?", 
				new String[] { node_id, form_id, tag_id },null, null, null, null);
		if(mCursor != null && mCursor.moveToFirst()){
			result = mCursor.getString(mCursor.getColumnIndex(KEY_VALOR));
		}
		if(mCursor != null){
			mCursor.close();
		}
		return result;
	}
	
	/**
	 * The projection includes _id, so DISTINCT keeps each matching row and the count equals the
	 * number of rows for that pdv_id.
	 */
	public int getCountByPdvId(String pdv_id) {
		Cursor mCursor = database.query(true, "checkouts", 
				new String[]  {KEY_ROWID, KEY_USUARIO, KEY_PDVID, KEY_CATEGORY, KEY_FORMULARIOID, KEY_REFERENCIAID, KEY_VALOR, KEY_TEXTO, KEY_FILEPATH}, 
				KEY_PDVID +"= ?", new String[] { pdv_id },null, null, null, null);
		if (mCursor != null){
			mCursor.moveToFirst();
		}
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	/**
	 * Sets the same lat and lng on every row of the given pdv_id and returns the number of rows
	 * changed, which is 0 when none match.
	 */
	public long setLocation(String pdv_id, String lat, String lng) {
		ContentValues values = new ContentValues();
		values.put(KEY_LAT, lat);
		values.put(KEY_LNG, lng);
		return database.update("checkouts", values,KEY_PDVID+"= ?", new String[] { pdv_id });
	}
	
	/**
	 * Builds the values shared by the String insert and update paths. _id is added only for a
	 * positive row_id, and filepath only when it is not "" (a null filepath throws here).
	 * created_at is always stamped with the current epoch milliseconds.
	 */
	private ContentValues createContentValues(long row_id, String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor,String texto, String filepath) {
		ContentValues values = new ContentValues();
		if(row_id>0){
			values.put(KEY_ROWID, row_id);
		}
		values.put(KEY_USUARIO, usuario_id);
		values.put(KEY_PDVID, pdv_id);
		values.put(KEY_FORMULARIOID, formulario_id);
		values.put(KEY_CATEGORY, categoria);
		values.put(KEY_REFERENCIAID, referencia_id);
		values.put(KEY_VALOR, valor);
		values.put(KEY_TEXTO, texto);
		if(!filepath.equals("")){
			values.put(KEY_FILEPATH, filepath);
		}
		values.put(KEY_CREATEDAT, String.valueOf(new Date().getTime()));
		return values;
	}
	
	/**
	 * Same as the nine-argument form, plus route_id.
	 */
	private ContentValues createContentValues(long row_id, String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor,String texto, String filepath, String ruta_id) {
		ContentValues values = new ContentValues();
		if(row_id>0){
			values.put(KEY_ROWID, row_id);
		}
		values.put(KEY_USUARIO, usuario_id);
		values.put(KEY_PDVID, pdv_id);
		values.put(KEY_FORMULARIOID, formulario_id);
		values.put(KEY_CATEGORY, categoria);
		values.put(KEY_REFERENCIAID, referencia_id);
		values.put(KEY_VALOR, valor);
		values.put(KEY_TEXTO, texto);
		if(!filepath.equals("")){
			values.put(KEY_FILEPATH, filepath);
		}
		values.put(KEY_ROUTEID, ruta_id);
		values.put(KEY_CREATEDAT, String.valueOf(new Date().getTime()));
		return values;
	}
	
	/**
	 * Same as the ten-argument form, plus the active flag as the given integer.
	 */
	private ContentValues createContentValues(long row_id, String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id, String valor,String texto, String filepath,String ruta_id, int active) {
		ContentValues values = new ContentValues();
		if(row_id>0){
			values.put(KEY_ROWID, row_id);
		}
		values.put(KEY_USUARIO, usuario_id);
		values.put(KEY_PDVID, pdv_id);
		values.put(KEY_FORMULARIOID, formulario_id);
		values.put(KEY_CATEGORY, categoria);
		values.put(KEY_REFERENCIAID, referencia_id);
		values.put(KEY_VALOR, valor);
		values.put(KEY_TEXTO, texto);
		if(!filepath.equals("")){
			values.put(KEY_FILEPATH, filepath);
		}
		values.put(KEY_ROUTEID, ruta_id);
		values.put(KEY_ACTIVE, active);
		values.put(KEY_CREATEDAT, String.valueOf(new Date().getTime()));
		return values;
	}
}
