/*
 * Reads and writes the forms table and builds joined views of forms with forms_tags, tags,
 * nodes_forms and checkouts. A caller runs open() first, which sets the database field that every
 * other method uses, and calls close() when done. loadFromJson replaces the whole table from a
 * JSON array. The fetch methods either return a Cursor already moved to its first row, or pass the
 * joined rows through fillObjs to build a list of Form objects. The single-value lookups return 0
 * when no row matches.
 */
package obrato.zenda3.pyg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pyg.model.Form;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormDbAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NOMBRE = "nombre";
	public static final String KEY_TIPO = "tipo";
	public static final String KEY_ORDERING = "ordering";

	/**
	 * Both fields are set by open() and are null until it runs, so any query made before open()
	 * throws a NullPointerException.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	public FormDbAdapter(Context context) {
		this.context = context;
	}

	public FormDbAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public long insert(long rowId, String nombre, int tipo, int ordering) {
		ContentValues initialValues = createContentValues(rowId, nombre, tipo,
				ordering);

		return database.insert("forms", null, initialValues);
	}

	/**
	 * Replaces all rows with the array under "forms". An empty array throws before anything is
	 * deleted, so the old rows survive. An element missing id, name, type_id or ordering throws
	 * JSONException part-way, after deleteAll has already run, which leaves only the rows inserted
	 * so far.
	 */
	public void loadFromJson(JSONObject json) throws JSONException, Exception {
		JSONArray arr = json.getJSONArray("forms");
		if (arr.length() == 0)
			throw new Exception("No hay formularios disponibles");
		deleteAll();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject c = arr.getJSONObject(i);
			// An id of 0 or less is dropped by createContentValues, so that row is inserted
			// without an explicit _id.
			insert(c.getInt("id"), c.getString("name"),c.getInt("type_id"),c.getInt("ordering"));

		}
	}

	/**
	 * Returns true only if a row with this _id existed and was removed.
	 */
	public boolean delete(long rowId) {
		return database.delete("forms", KEY_ROWID + "="
				+ rowId, null) > 0;
	}

	/**
	 * Deletes every row whose _id is not 0 and reports whether any row was removed.
	 */
	public boolean deleteAll() {
		return database.delete("forms", KEY_ROWID + "<> 0",
				null) > 0;
	}

	/**
	 * Returns one form's columns with the cursor on its first row. For an unknown id the cursor is
	 * empty and moveToFirst returns false, so callers must check before reading.
	 */
	public Cursor fetch(long rowId) throws SQLException {

		Cursor mCursor =

		database.query(true, "forms", new String[] {
				KEY_ROWID, KEY_NOMBRE, KEY_TIPO, KEY_ORDERING }, KEY_ROWID
				+ "=" + rowId, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Returns the distinct _id of every form.
	 */
	public Cursor fetchFormulariosId() throws SQLException {

		Cursor mCursor =

		database.query(true, "forms",
				new String[] { KEY_ROWID }, null, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Returns the distinct _id and nombre of every form. No order is requested, so SQLite decides
	 * the row order.
	 */
	public Cursor fetchFormularios() throws SQLException {

		Cursor mCursor =

		database.query(true, "forms", new String[] {
				KEY_ROWID, KEY_NOMBRE }, null, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Joins the form to its tags through forms_tags and to its nodes through nodes_forms, keeping
	 * only rows for form id at node pdv_id. The columns here are not aliased, unlike the lists
	 * that fillObjs reads, so passing this cursor to fillObjs fails when it looks up form_id.
	 */
	public Cursor fetchByFormularioIdAndPdvId(String id, String pdv_id)
			throws SQLException {

		Cursor mCursor =

		database.query(true, "forms INNER JOIN forms_tags ON (forms_tags.id_form = forms._id) "
				+ " INNER JOIN tags ON (tags._id = forms_tags.id_tag) "
				+ " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) ",

		new String[] {

		"forms._id",
				"forms.nombre",
				"forms.tipo",
				"tags._id",
				"tags.nombre",
				"tags.category",
				"tags.subcategory",
				"nodes_forms.id_node",
				"forms_tags.maxval",
				"forms_tags.minval",
				"forms_tags.ordering"

		},

		"forms._id=? AND nodes_forms.id_node=?", new String[] { id, pdv_id }, null,
				null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;

	}

	/**
	 * Adds a LEFT JOIN to checkouts, matched on tag, form and node, so tags with no checkout still
	 * appear with null valor and texto. The inactive column counts rows in the inactives table for
	 * this tag and node. Returns rows for every form at the node, sorted by forms_tags.ordering.
	 */
	public ArrayList<Form> fetchByPdvId(int pdv_id) throws SQLException {

		Cursor mCursor =

		database.query(true, "forms INNER JOIN forms_tags ON (forms_tags.id_form = forms._id) "
				+ " INNER JOIN tags ON (tags._id = forms_tags.id_tag) "
				+ " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) "
				+ " LEFT JOIN checkouts ON (checkouts.referencia_id = forms_tags.id_tag"
				+ " AND checkouts.formulario_id = forms_tags.id_form"
				+ " AND checkouts.pdv_id = nodes_forms.id_node) ",

		new String[] {

		"forms._id as form_id",
				"forms.nombre as form",
				"forms.tipo as tipo",
				"tags._id as tag_id",
				"tags.nombre as tag",
				"tags.category as category",
				"tags.subcategory as subcategory",
				"nodes_forms.id_node as node_id",
				"forms_tags.maxval as maxval",
				"forms_tags.minval as minval",
				"forms_tags.ordering as ordering",
				"checkouts.valor as valor",
				"checkouts.texto as texto",
				" (SELECT count(*) FROM " + InactivesDatabaseHelper.DATABASE_TABLE + " WHERE " + InactivesDbAdapter.KEY_TAGID + " = tags._id AND " + InactivesDbAdapter.KEY_NODEID + " = nodes_forms.id_node) as inactive"

		},

		"nodes_forms.id_node=" + pdv_id, null, null,
				null, "forms_tags.ordering", null);
		
		ArrayList<Form> objs = fillObjs(mCursor);

		return objs;

	}
	
	/**
	 * Runs the same query as fetchByPdvId(int) with no WHERE clause, so it returns every form, tag
	 * and node combination.
	 */
	public ArrayList<Form> fetchAll() throws SQLException {

		Cursor mCursor =

		database.query(true, "forms INNER JOIN forms_tags ON (forms_tags.id_form = forms._id) "
				+ " INNER JOIN tags ON (tags._id = forms_tags.id_tag) "
				+ " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) "
				+ " LEFT JOIN checkouts ON (checkouts.referencia_id = forms_tags.id_tag"
				+ " AND checkouts.formulario_id = forms_tags.id_form"
				+ " AND checkouts.pdv_id = nodes_forms.id_node) ",

		new String[] {

		"forms._id as form_id",
				"forms.nombre as form",
				"forms.tipo as tipo",
				"tags._id as tag_id",
				"tags.nombre as tag",
				"tags.category as category",
				"tags.subcategory as subcategory",
				"nodes_forms.id_node as node_id",
				"forms_tags.maxval as maxval",
				"forms_tags.minval as minval",
				"forms_tags.ordering as ordering",
				"checkouts.valor as valor",
				"checkouts.texto as texto",
				" (SELECT count(*) FROM " + InactivesDatabaseHelper.DATABASE_TABLE + " WHERE " + InactivesDbAdapter.KEY_TAGID + " = tags._id AND " + InactivesDbAdapter.KEY_NODEID + " = nodes_forms.id_node) as inactive"

		},

		 null, null, null,
				null, "forms_tags.ordering", null);
		
		ArrayList<Form> objs = fillObjs(mCursor);

		return objs;

	}

	
	/**
	 * Narrows the fetchByPdvId(int) query to one form and one tag category. The two ints are
	 * written into the SQL text, and only category is bound as an argument.
	 */
	public ArrayList<Form> fetchByFormularioIdAndPdvIdAndCategory(int id, int pdv_id, String category)
			throws SQLException {

		Cursor mCursor =

		database.query(true, "forms INNER JOIN forms_tags ON (forms_tags.id_form = forms._id) "
				+ " INNER JOIN tags ON (tags._id = forms_tags.id_tag) "
				+ " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) "
				+ " LEFT JOIN checkouts ON (checkouts.referencia_id = forms_tags.id_tag"
				+ " AND checkouts.formulario_id = forms_tags.id_form"
				+ " AND checkouts.pdv_id = nodes_forms.id_node) ",

		new String[] {

		"forms._id as form_id",
				"forms.nombre as form",
				"forms.tipo as tipo",
				"tags._id as tag_id",
				"tags.nombre as tag",
				"tags.category as category",
				"tags.subcategory as subcategory",
				"nodes_forms.id_node as node_id",
				"forms_tags.maxval as maxval",
				"forms_tags.minval as minval",
				"forms_tags.ordering as ordering",
				"checkouts.valor as valor",
				"checkouts.texto as texto",
				" (SELECT count(*) FROM " + InactivesDatabaseHelper.DATABASE_TABLE + " WHERE " + InactivesDbAdapter.KEY_TAGID + " = tags._id AND " + InactivesDbAdapter.KEY_NODEID + " = nodes_forms.id_node) as inactive"

		},

		"forms._id=" + id + " AND nodes_forms.id_node=" + pdv_id
				+ " AND tags.category= ?", new String[] { String.valueOf(category) }, null, null,
				"forms_tags.ordering", null);

		ArrayList<Form> objs = fillObjs(mCursor);	

		return objs;
	}


	// Reads rows whose columns carry the aliases form_id, form, tag_id, tag, etc.
	public ArrayList<Form> fillObjs(Cursor cur) {

		ArrayList<Form> objs = new ArrayList<Form>();
		// On an empty cursor moveToFirst returns false, so an empty list comes back without
		// entering the loop.
		if(cur.moveToFirst())
			do{
				Form obj = new Form();
				obj.id_formulario = cur.getInt(cur.getColumnIndex("form_id"));
				obj.formulario = cur.getString(cur.getColumnIndex("form"));
				obj.tipo = cur.getInt(cur.getColumnIndex("tipo"));
				obj.categoria = cur.getString(cur.getColumnIndex("category"));
				obj.subcategoria = cur.getString(cur.getColumnIndex("subcategory"));
				obj.id_tag = cur.getInt(cur.getColumnIndex("tag_id"));
				obj.tag = cur.getString(cur.getColumnIndex("tag"));
				obj.orden = cur.getInt(cur.getColumnIndex("ordering"));
				obj.max = cur.getDouble(cur.getColumnIndex("maxval"));
				obj.min = cur.getDouble(cur.getColumnIndex("minval"));
				// valor and texto come from the LEFT JOIN to checkouts, so they are null for tags
				// that have no checkout yet.
				obj.valor = cur.getDouble(cur.getColumnIndex("valor"));
				obj.texto = cur.getString(cur.getColumnIndex("texto"));
				// The inactive subquery returns a count, so 2 matching rows still map to true, the
				// same as 1.
				obj.inactive =  cur.getInt(cur.getColumnIndex("inactive")) > 0;
				
				objs.add(obj);
				
			}while(cur.moveToNext());
		return objs;
	}


/**
 * Returns one row per tag category of the form at the node, grouped by category. relevo_id is the
 * _id of a checkout matched on category, form and node, or null when that category has none. If
 * several checkouts match, SQLite takes the value from one of the grouped rows.
 */
public Cursor fetchCategoriesByFormularioIdAndPdvId(String id, String pdv_id)
			throws SQLException {

		Cursor mCursor =

		database.query(true, "forms_tags INNER JOIN tags ON (tags._id = forms_tags.id_tag) "
				+ " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms_tags.id_form) "
				+ " LEFT JOIN checkouts ON (checkouts.categoria = tags.category"
				+ " AND checkouts.formulario_id = forms_tags.id_form"
				+ " AND checkouts.pdv_id = nodes_forms.id_node) ",

		new String[] {

		"tags.category as category", "checkouts._id as relevo_id"

		},

		"forms_tags.id_form=? AND nodes_forms.id_node=?", new String[] { id, pdv_id }, "category", null,
				null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;

	}
	
	/**
	 * Returns one row per form assigned to node id, grouped by forms._id. relevos is
	 * COUNT(checkouts._id). For a form with no checkout, the LEFT JOIN gives a null _id, which
	 * COUNT skips, so that form shows 0 rather than 1.
	 */
	public Cursor fetchByPdvId(String id)
			throws SQLException {

		Cursor mCursor =

		database.query(true, "forms INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) "
				+ " LEFT JOIN checkouts ON (checkouts.formulario_id=nodes_forms.id_form"
				+ " AND checkouts.pdv_id=nodes_forms.id_node)",

		new String[] {

		"forms." + FormDbAdapter.KEY_ROWID + " as form_id"
				, "forms." + FormDbAdapter.KEY_NOMBRE + " as form", 
				"COUNT(checkouts._id) as relevos"

		},

		"nodes_forms.id_node=?"
				, new String[] { id }, "forms." + FormDbAdapter.KEY_ROWID, null,
				null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;

	}
	
	/**
	 * Returns the tipo of the form with this _id, or 0 when no such form exists. A stored tipo of
	 * 0 gives the same result as a missing form.
	 */
	public int getType(String rowId){
		
		Cursor mCursor = 
				database.query(true, "forms",
						new String[] { KEY_TIPO}, KEY_ROWID + "= ?",
						new String[] { rowId }, null, null, null, 
						null);

		if (mCursor != null) {
			if (mCursor.moveToFirst())
				return mCursor.getInt(mCursor.getColumnIndex(KEY_TIPO));
			else
				return 0;
		} else
			return 0;
		
	}
	
/**
 * Returns 1 if at least one checkout exists for this form, node and category, else 0. The count
 * check is reached only after moveToFirst has found a row, so at that point it yields 1.
 */
public int getCompleto(String rowId, String pdv_id, String category){
		
		Cursor mCursor = 
				database.query(true, "checkouts",
						new String[] { "_id"}, "formulario_id= ?"
						+ " AND pdv_id=? AND categoria=?", new String[] { rowId, pdv_id, String.valueOf(category) }, null, null, null, 
						null);

		if (mCursor != null) {
			if (mCursor.moveToFirst())
				return (mCursor.getCount() > 0)? 1:0;
			else
				return 0;
		} else
			return 0;
		
	}
	
	/**
	 * Looks up maxval for tag ref_id in form form_id. The arguments bind as ref_id, then form_id,
	 * to match the order of the two placeholders. Returns 0 when no link exists, the same as the
	 * column default.
	 */
	public double getMaxVal(String form_id, String ref_id){
		
		Cursor mCursor = 
				database.query(true, FormTagDatabaseHelper.DATABASE_TABLE,
						new String[] { FormTagDbAdapter.KEY_MAXVAL}, FormTagDbAdapter.KEY_IDTAG + "= ?"
						+ " AND " + FormTagDbAdapter.KEY_IDFORM + "=?", new String[] { ref_id, form_id }, null, null, null, 
						null);

		if (mCursor != null) {
			if (mCursor.moveToFirst())
				return mCursor.getDouble(mCursor.getColumnIndex(FormTagDbAdapter.KEY_MAXVAL));
			else
				return 0;
		} else
			return 0;
		
	}
	
	/**
	 * Runs the same lookup as getMaxVal but reads minval.
	 */
	public double getMinVal(String form_id, String ref_id){
		
		Cursor mCursor = 
				database.query(true, FormTagDatabaseHelper.DATABASE_TABLE,
						new String[] { FormTagDbAdapter.KEY_MINVAL}, FormTagDbAdapter.KEY_IDTAG + "= ?"
						+ " AND " + FormTagDbAdapter.KEY_IDFORM + "=?", new String[] { ref_id, form_id }, null, null, null, 
						null);

		if (mCursor != null) {
			if (mCursor.moveToFirst())
				return mCursor.getDouble(mCursor.getColumnIndex(FormTagDbAdapter.KEY_MINVAL));
			else
				return 0;
		} else
			return 0;
		
	}
	
	/**
	 * Returns 1 when nodes_forms has a row with this _id and node whose completo is 1, else 0.
	 * Because of the completo = 1 filter, any nonzero result is 1.
	 */
	public int isLoaded(String rowId, String pdv_id){
		
		Cursor mCursor = 
				database.query(true, "nodes_forms",
						new String[] { "completo"}, KEY_ROWID + "= ?"
						+ " AND id_node=? AND completo = 1" , new String[] { rowId, pdv_id }, null, null, null, 
						null);

		if (mCursor != null) {
			if (mCursor.moveToFirst())
				return mCursor.getInt(mCursor.getColumnIndex("completo"));
			else
				return 0;
		} else
			return 0;
		
	}

	/**
	 * An _id is put only when rowId is positive. With 0 or less, the column is left out of the
	 * insert.
	 */
	private ContentValues createContentValues(long rowId, String nombre,
			int tipo, int ordering) {
		ContentValues values = new ContentValues();
		if (rowId > 0)
			values.put(KEY_ROWID, rowId);
		values.put(KEY_NOMBRE, nombre);
		values.put(KEY_TIPO, tipo);
		values.put(KEY_ORDERING, ordering);
		return values;
	}

}
