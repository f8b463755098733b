/*
 * Keeps the forms table in step with a JSON payload and reads it back, alone or joined with
 * forms_tags, tags, nodes_forms, checkouts and tags_inactives. open() must run first because it
 * sets the database field that every other method uses. loadFromJson clears the table and inserts
 * each array element through insert and createContentValues. The list queries select aliased
 * columns that fillObjs reads by name into Form objects, while the other fetch methods return a
 * cursor already moved to its first row for the caller to read.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.scj.model.Form;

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
	 * Both are set only by open(); until it runs, database is null and any method that uses it
	 * throws a NullPointerException.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private Context context;

	public FormDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Makes a new DatabaseHelper on every call and keeps its writable database; returning this
	 * lets a caller chain new FormDbAdapter(ctx).open().
	 */
	public FormDbAdapter open() throws SQLException 
	{
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		dbHelper.close();
	}

	/**
	 * Returns the new row ID, or -1 when the insert fails; a rowId of 0 or less is left out so the
	 * database picks the _id.
	 */
	public long insert(long rowId, String nombre, int tipo,int ordering) 
	{
		ContentValues initialValues = createContentValues(rowId,nombre,tipo,ordering);

		return database.insert("forms", null, initialValues);
	}
	
	public void loadFromJson(JSONObject json) throws JSONException, Exception{
		JSONArray arr=json.getJSONArray("forms");
		// Checked before deleteAll, so an empty "forms" array throws and leaves the stored forms
		// untouched.
		if(arr.length()==0){
			throw new Exception("No hay formularios disponibles");
		}
		// Rows are deleted and inserted one by one with no transaction, so a JSONException on
		// element 3 leaves only elements 0 to 2 in the table; insert results are not checked.
		this.deleteAll();
		for (int i=0; i<arr.length();i++){
			JSONObject c=arr.getJSONObject(i);
			this.insert(
					c.getInt("id"),
					c.getString("name"),
					c.getInt("type_id"),
					c.getInt("ordering")
					);
		}
	}

	public boolean delete(long rowId) 
	{
		return database.delete("forms", KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Deletes every row whose _id differs from 0 and returns true when at least one went; a row
	 * with _id 0 or NULL fails "<> 0" and stays.
	 */
	public boolean deleteAll() {
		return database.delete("forms", KEY_ROWID + "<> 0", null) > 0;
	}

	/**
	 * Distinct cursor over the four forms columns for one _id, moved to its first row; when
	 * nothing matches the cursor is empty, so callers check getCount() before reading.
	 */
	public Cursor fetch(long rowId) throws SQLException 
	{
		Cursor mCursor =

			database.query(true, "forms", new String[] {KEY_ROWID, KEY_NOMBRE,KEY_TIPO,KEY_ORDERING}, 
					KEY_ROWID + "=" + rowId, null,
					null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor fetchFormulariosId() throws SQLException
	{
		Cursor mCursor = database.query(true, "forms", new String[] {KEY_ROWID}, 
					null, null,
					null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor fetchFormularios() throws SQLException{
		Cursor mCursor = database.query(true, "forms", new String[] {KEY_ROWID, KEY_NOMBRE}, 
					null, null,
					null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	
	/**
	 * One row per tag the form links to through forms_tags, kept only when nodes_forms also
	 * assigns the form to the node; both ids are bound as strings. The columns carry no aliases,
	 * so forms._id and tags._id share the name _id and nombre appears twice, and callers read them
	 * by position in the listed order.
	 */
	public Cursor fetchByFormularioIdAndPdvId(String id,String pdv_id) throws SQLException
	{
		Cursor mCursor =

			database.query(true, 
					"forms INNER JOIN "+
					"forms_tags ON (forms_tags.id_form = forms._id) "+
					" INNER JOIN tags ON (tags._id = forms_tags.id_tag) "+
					" INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) ", new String[] 
					                 {
							"forms._id", 
							"forms.nombre", 
							"forms.tipo"
							,"tags._id" 
							,"tags.nombre" 
							,"tags.category" 
							,"tags.subcategory" 
							,"nodes_forms.id_node" 
							,"forms_tags.maxval" 
							,"forms_tags.minval" 
							,"forms_tags.ordering" 
					},

					"forms._id=? AND nodes_forms.id_node=?", 
					new String[] {id, pdv_id}, null, null, 
					null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * One Form per tag of every form assigned to node pdv_id, sorted by forms_tags.ordering. The
	 * LEFT JOIN keeps tags that have no checkouts row, with valor and texto NULL, and the subquery
	 * counts tags_inactives rows for the same tag and node, which fillObjs turns into the inactive
	 * flag.
	 */
	public ArrayList<Form> fetchByPdvId(int pdv_id) throws SQLException{
		Cursor mCursor =	
			database.query(true, 
					"forms INNER JOIN "+
					"forms_tags ON (forms_tags.id_form = forms._id) "+
					" INNER JOIN tags ON (tags._id = forms_tags.id_tag) "+
					" INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) "+
					
					" LEFT JOIN checkouts ON (" +
								"checkouts.referencia_id = forms_tags.id_tag AND "+
								"checkouts.formulario_id = forms_tags.id_form AND "+
								"checkouts.pdv_id = nodes_forms.id_node) ",								
					new String[] 
					                 {
							"forms._id as form_id", 
							"forms.nombre as form", 
							"forms.tipo as tipo"
							,"tags._id as tag_id" 
							,"tags.nombre as tag" 
							,"tags.category as category" 
							,"tags.subcategory as subcategory" 
							,"nodes_forms.id_node as node_id" 
							,"forms_tags.maxval as maxval" 
							,"forms_tags.minval as minval" 
							,"forms_tags.ordering as ordering" 
							,"checkouts.valor as valor"
							,"checkouts.texto as texto" 
							," (SELECT count(*) FROM tags_inactives WHERE tag_id = tags._id"+
							" AND node_id = nodes_forms.id_node) as inactive" 
					},
					"nodes_forms.id_node="+pdv_id, 
					null, null, null, 
					"forms_tags.ordering", 
					null);
		// The aliases in the projection must match the names fillObjs looks up; renaming one makes
		// getColumnIndex return -1 for it.
		ArrayList<Form> objs=fillObjs(mCursor);
		return objs;
	}
	
	
	/**
	 * Same joined rows with no node filter, so a form assigned to three nodes yields each of its
	 * tags three times, once per node_id.
	 */
	public ArrayList<Form> fetchAll() throws SQLException{
		Cursor mCursor =	
			database.query(true, 
					"forms INNER JOIN "+
					"forms_tags ON (forms_tags.id_form = forms._id) "+
					" INNER JOIN tags ON (tags._id = forms_tags.id_tag) "+
					" INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) "+
					
					" LEFT JOIN checkouts ON (" +
								"checkouts.referencia_id = forms_tags.id_tag AND "+
								"checkouts.formulario_id = forms_tags.id_form AND "+
								"checkouts.pdv_id = nodes_forms.id_node) ",								
					new String[] 
					                 {
							"forms._id as form_id", 
							"forms.nombre as form", 
							"forms.tipo as tipo"
							,"tags._id as tag_id" 
							,"tags.nombre as tag" 
							,"tags.category as category" 
							,"tags.subcategory as subcategory" 
							,"nodes_forms.id_node as node_id" 
							,"forms_tags.maxval as maxval" 
							,"forms_tags.minval as minval" 
							,"forms_tags.ordering as ordering" 
							,"checkouts.valor as valor"
							,"checkouts.texto as texto"
							," (SELECT count(*) FROM tags_inactives WHERE "+
							"tag_id = tags._id"+
							" AND node_id = nodes_forms.id_node) as inactive"
					},
					null, 
					null, null, null, 
					"forms_tags.ordering", 
					null);
		ArrayList<Form> objs=fillObjs(mCursor);
		return objs;
	}
	
	/**
	 * Narrows the node query to one form and one tags.category; the two ints go into the SQL text
	 * while category is bound, and a null category becomes the text "null" through String.valueOf.
	 */
	public ArrayList<Form> fetchByFormularioIdAndPdvIdAndCategory(int id,int pdv_id,String category) throws SQLException{
		Cursor mCursor =	
			database.query(true, 
					"forms INNER JOIN "+
					"forms_tags ON (forms_tags.id_form = forms._id) "+
					" INNER JOIN tags ON (tags._id = forms_tags.id_tag) "+
					" INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) "+
					
					" LEFT JOIN checkouts ON (" +
								"checkouts.referencia_id = forms_tags.id_tag AND "+
								"checkouts.formulario_id = forms_tags.id_form AND "+
								"checkouts.pdv_id = nodes_forms.id_node) ",								
					new String[] 
					                 {
							"forms._id as form_id", 
							"forms.nombre as form",
							"forms.tipo as tipo"
							,"tags._id as tag_id"
							,"tags.nombre as tag"
							,"tags.category as category"
							,"tags.subcategory as subcategory"
							,"nodes_forms.id_node as node_id" 
							,"forms_tags.maxval as maxval" 
							,"forms_tags.minval as minval" 
							,"forms_tags.ordering as ordering" 
							,"checkouts.valor as valor"
							,"checkouts.texto as texto"
							," (SELECT count(*) FROM tags_inactives WHERE tag_id = tags._id"+
							" AND node_id = nodes_forms.id_node) as inactive" 
					},
					"forms._id=" + id  + " AND nodes_forms.id_node="+pdv_id+" AND tags.category= ? ",
					new String[] {String.valueOf(category)}, null, null, 
					"forms_tags.ordering", 
					null);
		
		ArrayList<Form> objs=fillObjs(mCursor);
		
		return objs;
	}
	
	// Maps rows with aliased column names to Form objects.
	public ArrayList<Form> fillObjs(Cursor cur){
		// An empty cursor gives an empty list, since moveToFirst() returns false and the loop
		// never runs.
		ArrayList<Form> objs=new ArrayList<Form>();
		if(cur.moveToFirst()){
			do{
				Form obj=new Form();
				obj.id_formulario=cur.getInt(cur.getColumnIndex("form_id"));
				obj.formulario=cur.getString(cur.getColumnIndex("form"));
				obj.tipo=cur.getInt(cur.getColumnIndex("tipo"));
				obj.categoria=cur.getString(cur.getColumnIndex("category"));
				obj.subcategoria=cur.getString(cur.getColumnIndex("subcategory"));
				obj.id_tag=cur.getInt(cur.getColumnIndex("tag_id"));
				obj.tag=cur.getString(cur.getColumnIndex("tag"));
				obj.orden=cur.getInt(cur.getColumnIndex("ordering"));
				obj.max=cur.getDouble(cur.getColumnIndex("maxval"));
				obj.min=cur.getDouble(cur.getColumnIndex("minval"));
				obj.valor=cur.getDouble(cur.getColumnIndex("valor"));
				obj.texto=cur.getString(cur.getColumnIndex("texto"));
				// Any count from 1 up, such as 2 for a pair stored twice, marks the tag inactive.
				obj.inactive=cur.getInt(cur.getColumnIndex("inactive"))>0;
				objs.add(obj);
			}while(cur.moveToNext());
		}
		return objs;
	}
	
	
	/**
	 * One row per tags.category among the form's tags for that node. Every row in a group joins
	 * checkouts on the same category, form and node, so relevo_id is non-NULL exactly when at
	 * least one checkout exists for that category.
	 */
	public Cursor fetchCategoriesByFormularioIdAndPdvId(String id,String pdv_id) throws SQLException{
		Cursor mCursor =	
		database.query(true, 
				"forms_tags INNER JOIN "+
				"tags ON (tags._id = "+ 
						"forms_tags.id_tag) "+
				" INNER JOIN nodes_forms ON (nodes_forms.id_form = "+
				"forms_tags.id_form) "+
				
				" LEFT JOIN checkouts ON (" +
							"checkouts.categoria = "+
							"tags.category AND "+
							"checkouts.formulario_id = "+
							"forms_tags.id_form AND "+
							"checkouts.pdv_id = "+
							"nodes_forms.id_node) ",								
				new String[] 
				                 {
						"tags.category as category" 
						,"checkouts._id as relevo_id"
				},
				
				"forms_tags.id_form=" + 
									"?" +" AND nodes_forms.id_node=?",
				new String[] {id, pdv_id}, "category", null, 
				null, null);
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * One row per form assigned to the node, grouped by forms._id. COUNT over checkouts._id skips
	 * the NULLs from the LEFT JOIN, so a form with no checkouts gets relevos 0 and one with two
	 * checkouts gets 2.
	 */
	public Cursor fetchByPdvId(String id) throws SQLException{
		Cursor mCursor =	
			database.query(true, 
					"forms INNER JOIN "+
					"nodes_forms ON (nodes_forms.id_form = "+
					"forms._id) "+
					
					" LEFT JOIN checkouts ON (" +
							"checkouts.formulario_id="+
							"nodes_forms.id_form AND "+
							"checkouts.pdv_id="+
							"nodes_forms.id_node)",								
					new String[] 
					                 {
							"forms._id as form_id", 
							"forms.nombre as form", 
							"COUNT(checkouts._id) as relevos"
						},	
					
					"nodes_forms.id_node" +
									"=?", 
					new String[] {id}, "forms._id", null, null, null);
		 

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Returns 0 when no form matches, which cannot be told apart from a form stored with tipo 0.
	 */
	public int getType(String rowId){
		Cursor mCursor =

			database.query(true, "forms", new String[] {KEY_TIPO}, 
					KEY_ROWID + "= ?", new String[] {rowId}, 
					null, null, null, null);

		if (mCursor != null && mCursor.moveToFirst()) {
			int i=mCursor.getInt(mCursor.getColumnIndex(KEY_TIPO));
			return i;
		}
		return 0;
	}
	
	/**
	 * Returns 1 when checkouts holds any row for the form, node and category, else 0.
	 */
	public int getCompleto(String rowId,String pdv_id,String category){
		Cursor mCursor =

			database.query(true, "checkouts", 
					new String[] {"_id"},
					"formulario_id= ? AND "+
					"pdv_id=? AND "+
					"categoria=?", 
					new String[] {rowId, pdv_id, String.valueOf(category)}, null,	null, null, null);
		int ok=0;
		if (mCursor != null && mCursor.moveToFirst()) {
			ok=1;
			if(mCursor.getCount()<=0){
				ok=0;
			}
		}
		return ok;
	}
	
	/**
	 * form_id comes first in the signature, but ref_id is bound to id_tag and form_id to id_form.
	 * forms_tags has no key, so with several rows for the pair the first returned wins; no row
	 * yields 0.
	 */
	public double getMaxVal(String form_id,String ref_id){
		Cursor mCursor =

			database.query(true, "forms_tags", 
					new String[] {"maxval"},
					"id_tag= ? AND "+
					"id_form=?", 
					new String[] {ref_id, form_id}, null,	null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			double ok=mCursor.getDouble(mCursor.getColumnIndex("maxval"));
			return ok;
		}
		return 0;
	}
	public double getMinVal(String form_id,String ref_id){
		Cursor mCursor =

			database.query(true, "forms_tags", 
					new String[] {"minval"},
					"id_tag= ? AND "+
					"id_form=?", 
					new String[] {ref_id, form_id}, null,	null, null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			double ok=mCursor.getDouble(mCursor.getColumnIndex("minval"));
			return ok;
		}
		return 0;
	}
	
	/**
	 * Matches nodes_forms by its own _id column plus id_node, and only where completo is 1, so the
	 * result is 1 for such a row and 0 otherwise.
	 */
	public int isLoaded(String rowId,String pdv_id){
		Cursor mCursor =

			database.query(true, "nodes_forms", new String[] {"completo"},
					KEY_ROWID + "= ? AND id_node=? AND "+
					"completo = 1", new String[] {rowId, pdv_id}, 
					null, null, null, null);

		if (mCursor != null && mCursor.moveToFirst()) {
			int i=mCursor.getInt(mCursor.getColumnIndex("completo"));
			return i;
		}
		return 0;
	}

	private ContentValues createContentValues(long rowId, String nombre, int tipo,int ordering) 
	{
		ContentValues values = new ContentValues();
		if(rowId>0) values.put(KEY_ROWID,rowId);
		values.put(KEY_NOMBRE, nombre);
		values.put(KEY_TIPO, tipo);
		values.put(KEY_ORDERING, ordering);
		return values;
	}
}
