/*
 * Reads and writes rows of the checkouts table through a SQLiteDatabase obtained in open(), which
 * must run before any other call and be paired with close(). Writes come either from Checkout
 * model objects or from loose string fields packed into ContentValues by the createContentValues
 * overloads, which stamp created_at with the current time. Reads return either open Cursors
 * already moved to their first row, which the caller must close, or lists of Checkout built by
 * fillObjs. Deletes, updates and most queries select rows by pdv_id, formulario_id, categoria or
 * referencia_id, and report whether any row was affected.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pyg.model.Checkout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class RelevosDbAdapter {
	/**
	 * Column names of the checkouts table; the methods below spell the same names as literals
	 * instead of using these constants.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_USUARIO = "usuario_id";
	public static final String KEY_PDVID = "pdv_id";
	public static final String KEY_CATEGORY = "categoria";
	public static final String KEY_REFERENCIAID = "referencia_id";
	public static final String KEY_FORMULARIOID = "formulario_id";
	public static final String KEY_VALOR = "valor";
	public static final String KEY_TEXTO = "texto";
	public static final String KEY_FILEPATH = "filepath";
	public static final String KEY_ROUTEID = "route_id";
	public static final String KEY_ACTIVE = "active";
	public static final String KEY_CREATEDAT = "created_at";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";
	private Context context;
	/**
	 * Set only by open(); every query and write goes through it, so calling them before open()
	 * fails with a NullPointerException.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public RelevosDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a new DatabaseHelper and replaces the stored one, so pair each open() with
	 * exactly one close().
	 */
	public RelevosDbAdapter open() throws SQLException {
		this.dbHelper = new DatabaseHelper(this.context);
		this.database = this.dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		this.dbHelper.close();
	}

	/**
	 * Writes each Checkout through the typed insert and discards the returned row ids; an empty
	 * list writes nothing. Inactive entries are always written, and texto is read only when the
	 * earlier conditions hold. Example: active, valor 0.0, tipo 5, texto "" is skipped, while the
	 * same entry with valor 2.5 is written.
	 */
	public void insert(ArrayList<Checkout> objs) {
		Iterator<Checkout> iterator = objs.iterator();
		while (iterator.hasNext()) {
			Checkout obj = iterator.next();
			// Skip active entries that carry neither a value nor text, except for types 3 and 8
			if (obj.active && !(obj.valor > 0.0D) && obj.tipo != 3 && obj.tipo != 8 && obj.texto.equals(""))
				continue;
			insert(obj.id_usuario, obj.id_pdv, obj.categoria, obj.id_formulario, obj.id_tag, obj.valor, obj.texto,
					obj.texto, obj.id_ruta, obj.lat, obj.lng, obj.active);
		}
	}

	/**
	 * Stores typed values taken from a Checkout's fields; unlike the string overloads it sets no
	 * created_at and always writes filepath, even when it is empty.
	 */
	public long insert(int usuario_id, int pdv_id, String categoria, int formulario_id, int referencia_id,
			double valor, String texto, String filepath, int id_ruta, String lat, String lng, boolean active) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("usuario_id", Integer.valueOf(usuario_id));
		initialValues.put("pdv_id", Integer.valueOf(pdv_id));
		initialValues.put("categoria", categoria);
		initialValues.put("referencia_id", Integer.valueOf(referencia_id));
		initialValues.put("formulario_id", Integer.valueOf(formulario_id));
		initialValues.put("valor", Double.valueOf(valor));
		initialValues.put("texto", texto);
		initialValues.put("filepath", filepath);
		// The boolean is bound as 1 or 0, which fillObjs turns back into active by comparing with
		// 1.
		initialValues.put("active", Boolean.valueOf(active));
		initialValues.put("route_id", Integer.valueOf(id_ruta));
		initialValues.put("lat", lat);
		initialValues.put("lng", lng);
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return this.database.insert("checkouts", null, initialValues);
	}

	/**
	 * With a rowId above 0 the row gets that _id; 0 or less leaves _id to the database.
	 */
	public long insert(String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id,
			String valor, String texto, String filepath, long rowId) {
		ContentValues initialValues = createContentValues(rowId, usuario_id, pdv_id, categoria, formulario_id,
				referencia_id, valor, texto, filepath);
		return this.database.insert("checkouts", null, initialValues);
	}

	/**
	 * Same as the overload above with route_id added, and rowId is fixed at 0, so _id is always
	 * left to the database.
	 */
	public long insert(String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id,
			String valor, String texto, String filepath, String ruta_id) {
		ContentValues initialValues = createContentValues(0L, usuario_id, pdv_id, categoria, formulario_id,
				referencia_id, valor, texto, filepath, ruta_id);
		return this.database.insert("checkouts", null, initialValues);
	}

	/**
	 * Stores active as the given int; fillObjs reads only 1 as active, so 2 or -1 come back as
	 * inactive.
	 */
	public long insert(String usuario_id, String pdv_id, String categoria, String formulario_id, String referencia_id,
			String valor, String texto, String filepath, String ruta_id, int active) {
		ContentValues initialValues = createContentValues(0L, usuario_id, pdv_id, categoria, formulario_id,
				referencia_id, valor, texto, filepath, ruta_id, active);
		return this.database.insert("checkouts", null, initialValues);
	}

	/**
	 * Rewrites the row with that _id from string fields and refreshes created_at; an empty
	 * filepath is left out, so the stored filepath stays as it was. Returns false when no row has
	 * that _id.
	 */
	public boolean update(long rowId, String usuario_id, String pdv_id, String categoria, String formulario_id,
			String referencia_id, String valor, String texto, String filepath) {
		ContentValues updateValues = createContentValues(rowId, usuario_id, pdv_id, categoria, formulario_id,
				referencia_id, valor, texto, filepath);
		return this.database.update("checkouts", updateValues, "_id=" + rowId, null) > 0;
	}

	/**
	 * Matches rows by filepath and writes the new name into texto, leaving filepath as it was;
	 * true when at least one row changed.
	 */
	public boolean updateFilename(String old_filename, String filename) {
		ContentValues values = new ContentValues();
		values.put("texto", filename);
		return this.database.update("checkouts", values, "filepath=?",
				new String[] { String.valueOf(old_filename) }) > 0;
	}

	/**
	 * Runs any SQL statement that returns no rows; an SQLException from execSQL reaches the
	 * caller.
	 */
	public void queryValues(String query) {
		this.database.execSQL(query);
	}

	public boolean delete(long rowId) {
		return this.database.delete("checkouts", "_id=" + rowId, null) > 0;
	}

	/**
	 * The clause _id<> 0 matches every row whose _id is not 0, so on an empty table this returns
	 * false.
	 */
	public boolean deleteAll() {
		return this.database.delete("checkouts", "_id<> 0", null) > 0;
	}

	/**
	 * pdv_id is joined into the clause as written, so it must be a numeric literal such as "12";
	 * true when at least one row was removed.
	 */
	public boolean deleteByPdvId(String pdv_id) {
		return this.database.delete("checkouts", "pdv_id=" + pdv_id, null) > 0;
	}

	public boolean deleteByPdvIdAndFormId(String pdv_id, String form_id) {
		return this.database.delete("checkouts", "pdv_id=" + pdv_id + " AND formulario_id=" + form_id, null) > 0;
	}

	/**
	 * Only categoria goes through a bound ? argument; the two ints are joined into the clause
	 * directly.
	 */
	public boolean deleteByPdvIdAndFormIdAndCategory(int pdv_id, int form_id, String category) {
		return this.database.delete("checkouts",
				"pdv_id=" + pdv_id + " AND formulario_id=" + form_id + " AND categoria= ?",
				new String[] { String.valueOf(category) }) > 0;
	}

	public boolean deleteByPdvIdAndFormIdAndTagId(int pdv_id, int form_id, int tag_id) {
		return this.database.delete("checkouts",
				"pdv_id=" + pdv_id + " AND formulario_id=" + form_id + " AND referencia_id=" + tag_id, null) > 0;
	}

	/**
	 * Loads every row with all columns, which gives fillObjs each column it reads, and closes the
	 * cursor once the list is built.
	 */
	public ArrayList<Checkout> fetchAll() {
		Cursor cur = this.database.query("checkouts", new String[] { "*" }, null, null, null, null, null);

		ArrayList<Checkout> objs = fillObjs(cur);
		cur.close();
		return objs;
	}

	/**
	 * Runs a DISTINCT query over all columns for one pdv_id; an unknown id gives an empty list.
	 */
	public ArrayList<Checkout> fetchByNodeId(String pdv_id) {
		Cursor cur = this.database.query(true, "checkouts", new String[] { "*" }, "pdv_id=" + pdv_id, null, null, null,
				null, null);

		ArrayList<Checkout> objs = fillObjs(cur);
		cur.close();
		return objs;
	}

	/**
	 * Walks the cursor from its first row to its last, building one Checkout per row; an empty
	 * cursor gives an empty list and the cursor is left open. The cursor must include route_id,
	 * active, lat, lng and created_at besides the basic columns, which the "*" queries do and the
	 * nine-column projections of fetch and fetchByPdvId do not.
	 */
	public ArrayList<Checkout> fillObjs(Cursor cur) {
		ArrayList<Checkout> objs = new ArrayList();
		if (cur.moveToFirst()) {
			do {
				Checkout obj = new Checkout();

				obj.id = cur.getInt(cur.getColumnIndex("_id"));
				obj.id_usuario = cur.getInt(cur.getColumnIndex("usuario_id"));
				obj.id_pdv = cur.getInt(cur.getColumnIndex("pdv_id"));
				obj.id_ruta = cur.getInt(cur.getColumnIndex("route_id"));
				obj.categoria = cur.getString(cur.getColumnIndex("categoria"));
				obj.id_formulario = cur.getInt(cur.getColumnIndex("formulario_id"));
				obj.id_tag = cur.getInt(cur.getColumnIndex("referencia_id"));
				obj.valor = cur.getDouble(cur.getColumnIndex("valor"));
				obj.texto = cur.getString(cur.getColumnIndex("texto"));
				obj.filename = cur.getString(cur.getColumnIndex("filepath"));
				// Only a stored 1 counts as active; 0 or any other number gives false.
				obj.active = (cur.getInt(cur.getColumnIndex("active")) == 1);
				obj.lat = cur.getString(cur.getColumnIndex("lat"));
				obj.lng = cur.getString(cur.getColumnIndex("lng"));
				obj.created_at = cur.getString(cur.getColumnIndex("created_at"));

				objs.add(obj);
			} while (cur.moveToNext());
		}
		return objs;
	}

	/**
	 * DISTINCT over the single pdv_id column returns each value once, e.g. rows with pdv_id 5, 5
	 * and 7 give two rows, 5 and 7. The caller must close the cursor.
	 */
	public Cursor fetchPdvIds() {
		return this.database.query(true, "checkouts", new String[] { "pdv_id" }, null, null, null, null, null, null);
	}

	/**
	 * Limited to the nine basic columns; after moveToFirst the caller should check getCount before
	 * reading, since an unknown rowId gives an empty cursor.
	 */
	public Cursor fetch(long rowId) throws SQLException {
		Cursor mCursor = this.database.query(true, "checkouts", new String[] { "_id", "usuario_id", "pdv_id",
				"categoria", "formulario_id", "referencia_id", "valor", "texto", "filepath" }, "_id=" + rowId, null,
				null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor fetchByFormularioId(String form_id) {
		Cursor mCursor = this.database.query(true, "checkouts", new String[] { "_id", "usuario_id", "pdv_id",
				"categoria", "formulario_id", "referencia_id", "valor", "texto", "filepath" },
				"formulario_id=" + form_id, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Unlike the other fetch cursors this one selects all columns, so it can be passed to
	 * fillObjs.
	 */
	public Cursor fetchByFormularioIdAndPdvId(String form_id, String pdv_id) {
		Cursor mCursor = this.database.query(true, "checkouts", new String[] { "*" },
				"formulario_id=" + form_id + " AND pdv_id=" + pdv_id, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor fetchByFormularioIdAndPdvIdAndCategory(String form_id, String pdv_id, String category) {
		Cursor mCursor = this.database.query(true, "checkouts", new String[] { "_id", "usuario_id", "pdv_id",
				"categoria", "formulario_id", "referencia_id", "valor", "texto", "filepath" },
				"formulario_id=" + form_id + " AND pdv_id=" + pdv_id + " AND categoria = ?",
				new String[] { String.valueOf(category) }, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor fetchByPdvId(String pdv_id) {
		Cursor mCursor = this.database.query(true, "checkouts", new String[] { "_id", "usuario_id", "pdv_id",
				"categoria", "formulario_id", "referencia_id", "valor", "texto", "filepath" }, "pdv_id=" + pdv_id, null,
				null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Reads valor as a string from the first matching row, so a stored 3.5 comes back as "3.5";
	 * returns "" when nothing matches.
	 */
	public String getValueByPdvIdFormIdAndTagId(String node_id, String form_id, String tag_id) {
		String value = "";

		Cursor mCursor = this.database.query(true, "checkouts", new String[] { "valor" },
				"pdv_id=" + node_id + " AND formulario_id=" + form_id + " AND referencia_id=" + tag_id, null, null,
				null, null, null);

		if ((mCursor != null) && (mCursor.moveToFirst())) {
			value = mCursor.getString(mCursor.getColumnIndex("valor"));
		}

		mCursor.close();
		return value;
	}

	/**
	 * Counts the distinct rows of that pdv_id by running the full query; the moveToFirst call does
	 * not change getCount.
	 */
	public int getCountByPdvId(String pdv_id) {
		Cursor mCursor = this.database.query(true, "checkouts", new String[] { "_id", "usuario_id", "pdv_id",
				"categoria", "formulario_id", "referencia_id", "valor", "texto", "filepath" }, "pdv_id=" + pdv_id, null,
				null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	/**
	 * Sets lat and lng on every row of that pdv_id and returns how many rows changed, 0 when none
	 * match.
	 */
	public long setLocation(String pdv_id, String lat, String lng) {
		ContentValues values = new ContentValues();
		values.put("lat", lat);
		values.put("lng", lng);
		return this.database.update("checkouts", values, "pdv_id=" + pdv_id, null);
	}

	/**
	 * Shared by insert and update: _id is added only when rowId is above 0, so an insert with 0
	 * lets the database choose it and an update rewrites _id to its own value. filepath must not
	 * be null, because equals is called on it.
	 */
	private ContentValues createContentValues(long rowId, String usuario_id, String pdv_id, String categoria,
			String formulario_id, String referencia_id, String valor, String texto, String filepath) {
		ContentValues values = new ContentValues();
		if (rowId > 0L) {
			values.put("_id", Long.valueOf(rowId));
		}
		values.put("usuario_id", usuario_id);
		values.put("pdv_id", pdv_id);
		values.put("formulario_id", formulario_id);
		values.put("categoria", categoria);
		values.put("referencia_id", referencia_id);
		values.put("valor", valor);
		values.put("texto", texto);
		// An empty filepath is omitted: on insert the column takes its default, on update it keeps
		// its stored value.
		if (!filepath.equals("")) {
			values.put("filepath", filepath);
		}

		Date today = new Date();
		// created_at holds the current time in milliseconds since the epoch, stored as decimal
		// text.
		values.put("created_at", String.valueOf(today.getTime()));

		return values;
	}

	/**
	 * Same as the nine-field version plus route_id; called only from an insert, where rowId is
	 * always 0.
	 */
	private ContentValues createContentValues(long rowId, String usuario_id, String pdv_id, String categoria,
			String formulario_id, String referencia_id, String valor, String texto, String filepath, String ruta_id) {
		ContentValues values = new ContentValues();
		if (rowId > 0L) {
			values.put("_id", Long.valueOf(rowId));
		}
		values.put("usuario_id", usuario_id);
		values.put("pdv_id", pdv_id);
		values.put("formulario_id", formulario_id);
		values.put("categoria", categoria);
		values.put("referencia_id", referencia_id);

		values.put("valor", valor);
		values.put("texto", texto);
		if (!filepath.equals("")) {
			values.put("filepath", filepath);
		}
		values.put("route_id", ruta_id);

		Date today = new Date();
		values.put("created_at", String.valueOf(today.getTime()));

		return values;
	}

	/**
	 * Adds active as the given int on top of route_id; called only from the insert that takes an
	 * int active.
	 */
	private ContentValues createContentValues(long rowId, String usuario_id, String pdv_id, String categoria,
			String formulario_id, String referencia_id, String valor, String texto, String filepath, String ruta_id,
			int active) {
		ContentValues values = new ContentValues();
		if (rowId > 0L) {
			values.put("_id", Long.valueOf(rowId));
		}
		values.put("usuario_id", usuario_id);
		values.put("pdv_id", pdv_id);
		values.put("formulario_id", formulario_id);
		values.put("categoria", categoria);
		values.put("referencia_id", referencia_id);

		values.put("valor", valor);
		values.put("texto", texto);
		if (!filepath.equals("")) {
			values.put("filepath", filepath);
		}
		values.put("route_id", ruta_id);
		values.put("active", Integer.valueOf(active));

		Date today = new Date();
		values.put("created_at", String.valueOf(today.getTime()));

		return values;
	}
}
