/*
 * Reads and writes the forms table and runs the joined queries that combine forms with forms_tags,
 * tags, nodes_forms, checkouts and tags_inactives. A caller constructs it with a Context and calls
 * open() to get a writable database. It then uses the query and write methods and calls close();
 * every method that touches the database fails until open() has run. loadFromJson replaces all
 * form rows from a JSON object, and the fetch methods return either a Cursor on its first row or a
 * list of Form objects built by fillObjs. The get and is helpers turn a single-row lookup into a
 * number, with 0 when nothing matches.
 */
package obrato.zenda3.alicorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.alicorp.model.Form;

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
	 * Set only by open(); until then both handles are null, so close() and every query throw a
	 * NullPointerException.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	public FormDbAdapter(Context context) {

		this.context = context;

	}

	/**
	 * Creates a new helper on each call and keeps the database it hands out; returns this so
	 * construction and opening chain, as in new FormDbAdapter(ctx).open().
	 */
	public FormDbAdapter open() throws SQLException {

		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;

	}

	public void close() {

		dbHelper.close();

	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the row, since SQLiteDatabase.insert
	 * reports failure that way instead of throwing. A rowId of 0 or less leaves _id out of the
	 * insert (see createContentValues).
	 */
	public long insert(long rowId, String nombre, int tipo, int ordering) {

		ContentValues initialValues = createContentValues(rowId, nombre, tipo, ordering);
		return database.insert("forms", null, initialValues);

	}

	/**
	 * Replaces every form row with the entries of the "forms" array; each element needs integer
	 * id, type_id and ordering and a string name, or a JSONException is thrown.
	 */
	public void loadFromJson(JSONObject json) throws JSONException, Exception {

		JSONArray arr = json.getJSONArray("forms");
		JSONObject c;

		// An empty array is rejected before deleteAll runs, so the forms already stored stay in
		// place instead of leaving the table empty.
		if (arr.length() == 0) {

			throw new Exception("No hay formularios disponibles");

		}

		// No transaction wraps the delete and the inserts: if the third element lacks a key, the
		// exception leaves only the first two new forms in the table.
		deleteAll();

		for (int i = 0; i < arr.length(); i++) {

			c = arr.getJSONObject(i);

			// The JSON id becomes _id when it is above 0, which lets the id_form columns of
			// forms_tags and nodes_forms refer to it.
			insert(c.getInt("id"), c.getString("name"), c.getInt("type_id"), c.getInt("ordering"));

		}

	}

	public boolean delete(long rowId) {

		// True when at least one row was removed; an id that does not exist returns false.
		return database.delete("forms", KEY_ROWID + "=" + rowId, null) > 0;

	}

	public boolean deleteAll() {

		// The condition matches every row whose _id is not 0, so a row with _id 0 would survive;
		// returns false when nothing was deleted.
		return database.delete("forms", KEY_ROWID + "<> 0", null) > 0;

	}

	public Cursor fetch(long rowId) throws SQLException {

		Cursor mCursor = database.query(true, "forms", new String[] { KEY_ROWID, KEY_NOMBRE, KEY_TIPO, KEY_ORDERING }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		// On an empty result moveToFirst returns false and the cursor is still returned, so
		// callers must check getCount before reading. The caller owns the cursor and must close
		// it; the other cursor-returning fetches here work the same way.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Returns the id of every form, one row per id because distinct is set.
	 */
	public Cursor fetchFormulariosId() throws SQLException {

		Cursor mCursor = database.query(true, "forms", new String[] { KEY_ROWID}, null, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public Cursor fetchFormularios() throws SQLException {

		Cursor mCursor = database.query(true, "forms", new String[] { KEY_ROWID, KEY_NOMBRE }, null, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * One row per tag of form id at node pdv_id: forms_tags and tags supply the tag data, and
	 * nodes_forms keeps only forms linked to that node. The columns are not aliased, so _id and
	 * nombre each appear twice (forms and tags); read them by position in the listed order.
	 */
	public Cursor fetchByFormularioIdAndPdvId(String id, String pdv_id) throws SQLException {

		Cursor mCursor = database.query(true, "forms"
				+ " INNER JOIN forms_tags ON (forms_tags.id_form = forms._id) "
				+ " INNER JOIN tags ON (tags._id = forms_tags.id_tag) "
				+ " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) "
				,
				new String[] { "forms._id",
			"forms.nombre",
			"forms.tipo",
			"tags._id",
			"tags.nombre",
			"tags.category",
			"tags.subcategory",
			"nodes_forms.id_node",
			"forms_tags.maxval",
			"forms_tags.minval",
			"forms_tags.ordering"},
			"forms._id=? AND nodes_forms.id_node=?",
			new String[] { String.valueOf(id), String.valueOf(pdv_id) }, null, null, null, null);

		if (mCursor != null) {

			mCursor.moveToFirst();

		}

		return mCursor;

	}

	/**
	 * Builds a Form for every tag of every form linked to node pdv_id, sorted by
	 * forms_tags.ordering. The LEFT JOIN keeps tags with no checkout, and inactive counts the
	 * tags_inactives rows for that tag and node. Example: a form with tags 10 and 11 at node 5,
	 * where only tag 10 has a checkout and tag 11 is listed inactive, gives two Forms; the second
	 * has no checkout values and inactive true.
	 */
	public ArrayList<Form> fetchByPdvId(int pdv_id) throws SQLException {

		Cursor mCursor = database.query(true, "forms"
				+ " INNER JOIN forms_tags ON (forms_tags.id_form = forms._id) "
				+ " INNER JOIN tags ON (tags._id = forms_tags.id_tag) "
				+ " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) "
				+ " LEFT JOIN checkouts"
				+ " ON (checkouts.referencia_id = forms_tags.id_tag"
				+ " AND checkouts.formulario_id = forms_tags.id_form"
				+ " AND checkouts.pdv_id = nodes_forms.id_node) "
				,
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
						" (SELECT count(*) FROM " + InactivesDatabaseHelper.DATABASE_TABLE
						+ " WHERE " + InactivesDbAdapter.KEY_TAGID + " = tags._id"
						+ " AND " + InactivesDbAdapter.KEY_NODEID + " = nodes_forms.id_node) as " + "inactive",
				},
				"nodes_forms.id_node=" + pdv_id,
				null, null, null, "forms_tags.ordering", null);

		// The column aliases above must match the names fillObjs looks up.
		ArrayList<Form> objs = fillObjs(mCursor);

		return objs;

	}

	/**
	 * Same join as fetchByPdvId without the node filter, so a form linked to several nodes
	 * contributes its tags once per node.
	 */
	public ArrayList<Form> fetchAll() throws SQLException {

		Cursor mCursor = database.query(true, "forms"
				+ " INNER JOIN forms_tags ON (forms_tags.id_form = forms._id) "
				+ " INNER JOIN tags ON (tags._id = forms_tags.id_tag) "
				+ " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) "
				+ " LEFT JOIN checkouts"
				+ " ON (checkouts.referencia_id = forms_tags.id_tag"
				+ " AND checkouts.formulario_id = forms_tags.id_form"
				+ " AND checkouts.pdv_id = nodes_forms.id_node) "
				,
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
						" (SELECT count(*) FROM " + InactivesDatabaseHelper.DATABASE_TABLE
						+ " WHERE " + InactivesDbAdapter.KEY_TAGID + " = tags._id"
						+ " AND " + InactivesDbAdapter.KEY_NODEID + " = nodes_forms.id_node) as " + "inactive",
				},
				null,
				null, null, null, "forms_tags.ordering", null);

		ArrayList<Form> objs = fillObjs(mCursor);

		return objs;

	}

	/**
	 * Narrows the same join to one form, one node and one tag category; the ids are written into
	 * the SQL as integers, while the category is bound as an argument.
	 */
	public ArrayList<Form> fetchByFormularioIdAndPdvIdAndCategory(int id, int pdv_id, String category) throws SQLException {

		Cursor mCursor = database.query(true, "forms"
				+ " INNER JOIN forms_tags ON (forms_tags.id_form = forms._id) "
				+ " INNER JOIN tags ON (tags._id = forms_tags.id_tag) "
				+ " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) "
				+ " LEFT JOIN checkouts"
				+ " ON (checkouts.referencia_id = forms_tags.id_tag"
				+ " AND checkouts.formulario_id = forms_tags.id_form"
				+ " AND checkouts.pdv_id = nodes_forms.id_node) "
				,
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
						" (SELECT count(*) FROM " + InactivesDatabaseHelper.DATABASE_TABLE
						+ " WHERE " + InactivesDbAdapter.KEY_TAGID + " = tags._id"
						+ " AND " + InactivesDbAdapter.KEY_NODEID + " = nodes_forms.id_node) as " + "inactive"
				},
				"forms._id=" + id + " AND nodes_forms.id_node=" + pdv_id + " AND tags.category= ? ",
				new String[] { String.valueOf(category) }, null, null, "forms_tags.ordering", null);

		ArrayList<Form> objs = fillObjs(mCursor);

		return objs;

	}

	/**
	 * Expects the aliased columns produced by fetchByPdvId, fetchAll and
	 * fetchByFormularioIdAndPdvIdAndCategory. If any alias is missing, getColumnIndex returns -1,
	 * which the getters cannot read.
	 */
	public ArrayList<Form> fillObjs(Cursor cur) {

		ArrayList<Form> objs = new ArrayList<Form>();
		// moveToFirst rewinds from wherever the cursor stands; an empty cursor yields an empty
		// list.
		if (cur.moveToFirst()) {

			do {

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
				obj.valor = cur.getDouble(cur.getColumnIndex("valor"));
				obj.texto = cur.getString(cur.getColumnIndex("texto"));
				// inactive holds a count, so any matching tags_inactives row, including a
				// duplicate, reads as true.
				obj.inactive = cur.getInt(cur.getColumnIndex("inactive")) > 0;
				objs.add(obj);

			} while (cur.moveToNext());

		}

		return objs;

	}

	/**
	 * Returns one row per tag category of form id at node pdv_id, grouped by category. The
	 * checkout join matches on category rather than tag, so a null relevo_id means no checkout is
	 * stored for that category, form and node.
	 */
	public Cursor fetchCategoriesByFormularioIdAndPdvId(String id, String pdv_id) throws SQLException {

		Cursor mCursor = database.query(true, "forms_tags"

				+ " INNER JOIN tags ON (tags._id = forms_tags.id_tag) "
				+ " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms_tags.id_form) "
				+ " LEFT JOIN checkouts"
				+ " ON (checkouts.categoria = tags.category"
				+ " AND checkouts.formulario_id = forms_tags.id_form"
				+ " AND checkouts.pdv_id = nodes_forms.id_node) "

				,
				new String[] {

						"tags.category as category",
						"checkouts._id as relevo_id"

				},

				"forms_tags.id_form=? AND nodes_forms.id_node=?", new String[] { String.valueOf(id), String.valueOf(pdv_id) }, "category", null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * For each form linked to node id, counts that form's checkouts at the node as relevos. COUNT
	 * skips the nulls from the LEFT JOIN, so a form with no checkouts gets 0, not 1; two checkouts
	 * for form 4 at node 9 give relevos 2.
	 */
	public Cursor fetchByPdvId(String id) throws SQLException {

		Cursor mCursor = database.query(true, "forms"
				+ " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) "
				+ " LEFT JOIN checkouts"
				+ " ON ("
				+ "checkouts.formulario_id=nodes_forms.id_form AND checkouts.pdv_id=nodes_forms.id_node"
				+ ")"

				,
				new String[] {
						"forms._id as form_id",
						"forms.nombre as form",
						"COUNT(checkouts._id) as relevos",

				},

				"nodes_forms.id_node=?",
				new String[] { String.valueOf(id) }, "forms._id", null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Returns the tipo of form rowId, or 0 when no such form exists, so a missing form looks the
	 * same as a stored type of 0.
	 */
	public int getType(String rowId) {

		Cursor mCursor = database.query(true, "forms", new String[] { KEY_TIPO }, KEY_ROWID + "= ?", new String[] { String.valueOf(rowId) }, null, null, null, null);

		int tipo = 0; 

		if (mCursor != null && mCursor.moveToFirst()) {

			tipo = mCursor.getInt(mCursor.getColumnIndex("tipo"));

		}

		return tipo;

	}

	/**
	 * Returns 1 when at least one checkout row exists for the form, node and category, otherwise
	 * 0; a failed moveToFirst on an empty result is what leaves the 0.
	 */
	public int getCompleto(String rowId, String pdv_id, String category) {

		Cursor mCursor = database.query(true, "checkouts", new String[] { "_id" }, "formulario_id= ? AND pdv_id=? AND categoria=?", new String[] { String.valueOf(rowId), String.valueOf(pdv_id), String.valueOf(category) }, null, null, null, null);

		int completo = 0; 

		if (mCursor != null && mCursor.moveToFirst()) {

			completo = (mCursor.getCount() > 0)?1:0;

		}

		return completo;

	}

	/**
	 * Reads maxval for tag ref_id within form form_id. The bound values follow the WHERE order,
	 * tag first and then form, so swapping them looks up a different pair. Returns 0 when the pair
	 * is absent, which is also the column default.
	 */
	public double getMaxVal(String form_id, String ref_id) {

		Cursor mCursor = database.query(true, FormTagDatabaseHelper.DATABASE_TABLE, new String[] { FormTagDbAdapter.KEY_MAXVAL }, FormTagDbAdapter.KEY_IDTAG + "= ? AND " + FormTagDbAdapter.KEY_IDFORM + "=?", new String[] { String.valueOf(ref_id), String.valueOf(form_id) }, null, null, null, null);

		double max = 0; 

		if (mCursor != null && mCursor.moveToFirst()) {

			max = mCursor.getDouble(mCursor.getColumnIndex("maxval"));

		}

		return max;

	}

	/**
	 * Mirror of getMaxVal for minval, with the same argument order and the same 0 when no row
	 * matches.
	 */
	public double getMinVal(String form_id, String ref_id) {

		Cursor mCursor = database.query(true, FormTagDatabaseHelper.DATABASE_TABLE, new String[] { FormTagDbAdapter.KEY_MINVAL }, FormTagDbAdapter.KEY_IDTAG + "= ? AND " + FormTagDbAdapter.KEY_IDFORM + "=?", new String[] { String.valueOf(ref_id), String.valueOf(form_id) }, null, null, null, null);

		double min = 0; 

		if (mCursor != null && mCursor.moveToFirst()) {

			min = mCursor.getDouble(mCursor.getColumnIndex("minval"));

		}

		return min;

	}

	/**
	 * Returns 1 when nodes_forms has a row with _id rowId and id_node pdv_id whose completo is 1,
	 * else 0. The WHERE already requires completo = 1, so a found row always yields 1.
	 */
	public int isLoaded(String rowId, String pdv_id) {

		Cursor mCursor = database.query(true, "nodes_forms", new String[] { "completo" }, KEY_ROWID + "= ? AND id_node=? AND completo = 1", new String[] { String.valueOf(rowId), String.valueOf(pdv_id) }, null, null, null, null);

		int completo = 0; 

		if (mCursor != null && mCursor.moveToFirst()) {

			completo = mCursor.getInt(mCursor.getColumnIndex("completo"));

		}

		return completo;

	}

	/**
	 * _id is set only for a positive rowId; otherwise it is left out and the table's own key rule
	 * supplies it.
	 */
	private ContentValues createContentValues(long rowId, String nombre, int tipo, int ordering) {

		ContentValues values = new ContentValues();
		if (rowId > 0) {

			values.put(KEY_ROWID, rowId);

		}

		values.put(KEY_NOMBRE, nombre);
		values.put(KEY_TIPO, tipo);
		values.put(KEY_ORDERING, ordering);
		return values;

	}

}
