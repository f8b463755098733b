/*
 * Reads and writes the forms table and answers joined queries that combine forms with their tag
 * links (forms_tags), their node assignments (nodes_forms), recorded checkouts and tags_inactives.
 * A caller builds the adapter with a Context, calls open() to get a writable database, runs its
 * queries, then calls close(). loadFromJson replaces every form with the server's list. The three
 * methods that return ArrayList<Form> share one aliased column list and pass their cursor to
 * fillObjs, so each Form is one tag of one form at one node. Methods that return a Cursor move it
 * to the first row first and leave closing it to the caller.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import obrato.zenda3.pr.model.Form;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormDbAdapter {

    /**
     * Column names of the forms table; the joined queries below write the same names out as
     * literals, so renaming a column means editing those strings too.
     */
    public static final String KEY_NOMBRE = "nombre";
    public static final String KEY_TIPO = "tipo";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_ORDERING = "ordering";

    /**
     * Both stay null until open() runs, and every method that reads or writes dereferences
     * database, so open() must come first.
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
     * Returns the row id that SQLiteDatabase.insert reports, which is -1 when the insert fails.
     */
    public long insert(long rowId, String nombre, int tipo, int ordering) {
        ContentValues initialValues = createContentValues(rowId, nombre, tipo, ordering);
        long nid = database.insert("forms", null, initialValues);
        return nid;
    }

    /**
     * Expects {"forms":[{"id","name","type_id","ordering"},...]}; getInt and getString throw
     * JSONException when a key is missing or has the wrong type.
     */
    public void loadFromJson(JSONObject json) throws JSONException, Exception {
        JSONArray records = json.getJSONArray("forms");

        // The empty check runs before deleteAll, so an empty list keeps the forms already stored
        // and reports a plain Exception instead.
        if (records.length() == 0) {
            throw new Exception("No hay formularios disponibles");
        }

        // Clearing first makes the load a full replacement. No transaction wraps this and the
        // loop, so a JSONException part-way through leaves only the records inserted before it.
        deleteAll();

        for (int x = 0; x < records.length(); x++) {
            JSONObject c = records.getJSONObject(x);

            // Each record's id goes in as rowId, so any id above 0 becomes the row's _id
            // unchanged.
            insert(
                    c.getInt("id"),
                    c.getString("name"),
                    c.getInt("type_id"),
                    c.getInt("ordering")
            );
        }

    }

    /**
     * True only when a row with this _id existed and was removed.
     */
    public boolean delete(long rowId) {
        return database.delete("forms", KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deleteAll() {
        // The condition _id <> 0 matches every row whose _id is not 0. The result is true only if
        // something was removed, so an already empty table gives false.
        return database.delete("forms", KEY_ROWID + "<> 0", null) > 0;
    }

    /**
     * Distinct lookup of one form by _id. When no row matches, moveToFirst fails and the cursor
     * holds no row to read, so callers check getCount() before reading columns.
     */
    public Cursor fetch(long rowId) throws SQLException {
        String table = "forms";

        Cursor mCursor =
                database.query(true, table, new String[]{KEY_ROWID,
                                KEY_NOMBRE, KEY_TIPO, KEY_ORDERING},
                        KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Every distinct form _id, positioned on the first row.
     */
    public Cursor fetchFormulariosId() throws SQLException {
        String table = "forms";

        Cursor mCursor =
                database.query(true, table, new String[]{KEY_ROWID},
                        null, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * _id and nombre of every form. No ORDER BY is given, so rows come in whatever order SQLite
     * yields.
     */
    public Cursor fetchFormularios() throws SQLException {
        String table = "forms";

        Cursor mCursor =
                database.query(true, table, new String[]{KEY_ROWID,
                                KEY_NOMBRE},
                        null, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * One row per tag linked to form id at node pdv_id. Because every join is inner, a form with
     * no tags, or one not assigned to that node, returns an empty cursor. Both ids go into the
     * WHERE text as written, so each must be a number literal. The columns carry no aliases, so
     * fillObjs, which looks up form_id, tag and similar names, cannot read this cursor.
     */
    public Cursor fetchByFormularioIdAndPdvId(String id, String pdv_id) throws SQLException {
        String tables = "forms INNER JOIN forms_tags ON (forms_tags.id_form = forms._id) ";
        tables += " INNER JOIN tags ON (tags._id = forms_tags.id_tag) ";
        tables += " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) ";

        Cursor mCursor =
                database.query(true, tables, new String[]{
                                // FORMULARIOS
                                "forms._id",
                                "forms.nombre",
                                "forms.tipo",
                                // TAGS
                                "tags._id",
                                "tags.nombre",
                                "tags.category",
                                "tags.subcategory",
                                // NODEFORMS
                                "nodes_forms.id_node",
                                // FORMTAGS
                                "forms_tags.maxval",
                                "forms_tags.minval",
                                "forms_tags.ordering"},
                        "forms._id=" + id +
                                " AND nodes_forms.id_node=" + pdv_id,
                        null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;


    }

    /**
     * Builds one Form per tag of every form assigned to node pdv_id, ordered by
     * forms_tags.ordering. DISTINCT removes rows that are identical in every selected column.
     */
    public ArrayList<Form> fetchByPdvId(int pdv_id) throws SQLException {
        String tables = "forms INNER JOIN forms_tags ON (forms_tags.id_form = forms._id) ";
        tables += " INNER JOIN tags ON (tags._id = forms_tags.id_tag) ";
        tables += " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) ";
        // The LEFT JOIN keeps tags that have no checkout yet for this form and node; for those
        // rows valor and texto come back NULL.
        tables += " LEFT JOIN checkouts ON (checkouts.referencia_id = forms_tags.id_tag AND checkouts.formulario_id = forms_tags.id_form AND checkouts.pdv_id = nodes_forms.id_node) ";

        // The aliases are exactly the names fillObjs looks up, so renaming one means changing both
        // places. The inactive column counts the tags_inactives rows for this tag and node, for
        // example 0 when the tag is active there and 1 when one row lists it.
        Cursor mCursor =
                database.query(true, tables, new String[]{
                                // FORMULARIOS
                                "forms._id as form_id",
                                "forms.nombre as form",
                                "forms.tipo as tipo",
                                // TAGS
                                "tags._id as tag_id",
                                "tags.nombre as tag",
                                "tags.category as category",
                                "tags.subcategory as subcategory",
                                // NODEFORMS
                                "nodes_forms.id_node as node_id",
                                // FORMTAGS
                                "forms_tags.maxval as maxval",
                                "forms_tags.minval as minval",
                                "forms_tags.ordering as ordering",
                                // CHECKOUTS
                                "checkouts.valor as valor",
                                "checkouts.texto as texto",
                                " (SELECT count(*) FROM tags_inactives WHERE tag_id = tags._id AND node_id = nodes_forms.id_node) as inactive"},
                        "nodes_forms.id_node=" + pdv_id,
                        null,
                        null, null, "forms_tags.ordering", null);
        ArrayList<Form> formularios = this.fillObjs(mCursor);

        return formularios;


    }

    /**
     * Same joins and columns as fetchByPdvId(int) but with no WHERE, so it returns every tag, form
     * and node combination. It orders only by forms_tags.ordering, so rows of different nodes
     * interleave.
     */
    public ArrayList<Form> fetchAll() throws SQLException {
        String tables = "forms INNER JOIN forms_tags ON (forms_tags.id_form = forms._id) ";
        tables += " INNER JOIN tags ON (tags._id = forms_tags.id_tag) ";
        tables += " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) ";
        tables += " LEFT JOIN checkouts ON (checkouts.referencia_id = forms_tags.id_tag AND checkouts.formulario_id = forms_tags.id_form AND checkouts.pdv_id = nodes_forms.id_node) ";

        Cursor mCursor =
                database.query(true, tables, new String[]{
                                // FORMULARIOS
                                "forms._id as form_id",
                                "forms.nombre as form",
                                "forms.tipo as tipo",
                                // TAGS
                                "tags._id as tag_id",
                                "tags.nombre as tag",
                                "tags.category as category",
                                "tags.subcategory as subcategory",
                                // NODEFORMS
                                "nodes_forms.id_node as node_id",
                                // FORMTAGS
                                "forms_tags.maxval as maxval",
                                "forms_tags.minval as minval",
                                "forms_tags.ordering as ordering",
                                // CHECKOUTS
                                "checkouts.valor as valor",
                                "checkouts.texto as texto",
                                " (SELECT count(*) FROM tags_inactives WHERE tag_id = tags._id AND node_id = nodes_forms.id_node) as inactive"},
                        null,
                        null, null, null, "forms_tags.ordering", null);

        ArrayList<Form> formularios = this.fillObjs(mCursor);

        return formularios;


    }


    /**
     * Narrows the same query to one form, one node and one tag category. The category is bound as
     * a ? argument, while the two int ids are concatenated. Example: id 4, pdv_id 12 and category
     * "A" return only the tags of form 4 at node 12 whose tags.category is "A".
     */
    public ArrayList<Form> fetchByFormularioIdAndPdvIdAndCategory(int id, int pdv_id, String category) throws SQLException {
        String tables = "forms INNER JOIN forms_tags ON (forms_tags.id_form = forms._id) ";
        tables += " INNER JOIN tags ON (tags._id = forms_tags.id_tag) ";
        tables += " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) ";
        tables += " LEFT JOIN checkouts ON (checkouts.referencia_id = forms_tags.id_tag AND checkouts.formulario_id = forms_tags.id_form AND checkouts.pdv_id = nodes_forms.id_node) ";

        Cursor mCursor =
                database.query(true, tables, new String[]{
                                // FORMULARIOS
                                "forms._id as form_id",
                                "forms.nombre as form",
                                "forms.tipo as tipo",
                                // TAGS
                                "tags._id as tag_id",
                                "tags.nombre as tag",
                                "tags.category as category",
                                "tags.subcategory as subcategory",
                                // NODEFORMS
                                "nodes_forms.id_node as node_id",
                                // FORMTAGS
                                "forms_tags.maxval as maxval",
                                "forms_tags.minval as minval",
                                "forms_tags.ordering as ordering",
                                // CHECKOUTS
                                "checkouts.valor as valor",
                                "checkouts.texto as texto",
                                " (SELECT count(*) FROM tags_inactives WHERE tag_id = tags._id AND node_id = nodes_forms.id_node) as inactive"
                        }, "forms._id=" + id +
                                " AND nodes_forms.id_node=" + pdv_id +
                                " AND tags.category= ? ",
                        new String[]{String.valueOf(category)},
                        null, null, "forms_tags.ordering", null);
        ArrayList<Form> formularios = this.fillObjs(mCursor);

        return formularios;


    }

    /**
     * Needs a cursor carrying the aliases form_id, form, tipo, category, subcategory, tag_id, tag,
     * ordering, maxval, minval, valor, texto and inactive. getColumnIndex returns -1 for a missing
     * name, and the read that follows then fails. It rewinds with moveToFirst itself, so the
     * position it is given does not matter, and an empty cursor yields an empty list.
     */
    public ArrayList<Form> fillObjs(Cursor cur) {
        ArrayList<Form> objs = new ArrayList<>();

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
                // inactive holds the subquery count, so any count above 0 becomes true, including
                // 2 when the same pair is stored twice.
                obj.inactive = cur.getInt(cur.getColumnIndex("inactive")) > 0;

                objs.add(obj);
            } while (cur.moveToNext());
        }

        return objs;
    }


    /**
     * One row per tag category of form id at node pdv_id, through GROUP BY category. The LEFT JOIN
     * matches checkouts on category, form and node, so every row in a group joins the same
     * checkouts. relevo_id is therefore non-null exactly when that category has at least one
     * checkout.
     */
    public Cursor fetchCategoriesByFormularioIdAndPdvId(String id, String pdv_id) throws SQLException {
        String tables = "forms_tags INNER JOIN tags ON (tags._id = forms_tags.id_tag) ";
        tables += " INNER JOIN nodes_forms ON (nodes_forms.id_form = forms_tags.id_form) ";
        tables += " LEFT JOIN checkouts ON (checkouts.categoria = tags.category AND checkouts.formulario_id = forms_tags.id_form AND checkouts.pdv_id = nodes_forms.id_node) ";

        Cursor mCursor =
                database.query(true, tables, new String[]{
                                // TAGS
                                "tags.category as category",
                                // CHECKOUTS
                                "checkouts._id as relevo_id"},
                        "forms_tags.id_form=" + id +
                                " AND nodes_forms.id_node=" + pdv_id,
                        null,
                        "category", null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;


    }


    /**
     * Lists each form assigned to node id together with relevos, the number of its checkouts at
     * that node. COUNT(checkouts._id) skips the NULL the LEFT JOIN yields when there are none, so
     * a form with no checkouts gets 0 rather than 1, and one with three gets 3. Grouping by
     * forms._id folds the joined rows back to one per form.
     */
    public Cursor fetchByPdvId(String id) throws SQLException {
        String tables = "forms INNER JOIN nodes_forms ON (nodes_forms.id_form = forms._id) ";
        tables += " LEFT JOIN checkouts ON (checkouts.formulario_id=nodes_forms.id_form AND checkouts.pdv_id=nodes_forms.id_node)";

        Cursor mCursor =
                database.query(true, tables, new String[]{
                                // FORMULARIOS
                                "forms._id as form_id",
                                "forms.nombre as form",
                                // CHECKOUTS
                                "COUNT(checkouts._id) as relevos"},
                        // NODEFORMS
                        "nodes_forms.id_node=" + id,
                        null,
                        "forms._id", null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;


    }

    /**
     * Returns the tipo of form rowId, or 0 when no form matches, so an unknown id and a stored
     * tipo of 0 look the same.
     */
    public int getType(String rowId) {
        String table = "forms";

        Cursor mCursor =
                database.query(true, table, new String[]{KEY_TIPO},
                        KEY_ROWID + "= " + rowId, null,
                        null, null, null, null);

        int type = 0;
        if (mCursor != null && mCursor.moveToFirst()) {
            type = mCursor.getInt(mCursor.getColumnIndex(KEY_TIPO));
        }

        return type;

    }

    // Devuelve 1=>Completo o 0=> Incompleto
    public int getCompleto(String rowId, String pdv_id, String category) {

        // Tests only for existence: any checkout with this form, node and category gives 1, and
        // two checkouts still give 1.
        String table = "checkouts";

        Cursor mCursor =
                database.query(true, table, new String[]{"_id"},
                        "formulario_id= " + rowId + " AND pdv_id=" + pdv_id + " AND categoria=?",
                        new String[]{String.valueOf(category)},
                        null, null, null, null);

        int type = 0;
        if (mCursor != null && mCursor.moveToFirst()) {
            type = (mCursor.getCount() > 0) ? 1 : 0;
        }

        return type;

    }

    // Devuelve Valor maximo
    public double getMaxVal(String form_id, String ref_id) {
        // Reads maxval of the forms_tags link between tag ref_id and form form_id through this
        // adapter's own connection. A missing link returns 0, which is also the column default, so
        // a missing link and a stored 0 cannot be told apart.
        String table = FormTagDatabaseHelper.DATABASE_TABLE;

        Cursor mCursor =
                database.query(true, table, new String[]{FormTagDbAdapter.KEY_MAXVAL},
                        FormTagDbAdapter.KEY_IDTAG + "= " + ref_id + " AND " + FormTagDbAdapter.KEY_IDFORM + "=" + form_id, null,
                        null, null, null, null);

        double val = 0;
        if (mCursor != null && mCursor.moveToFirst()) {
            val = mCursor.getDouble(mCursor.getColumnIndex(FormTagDbAdapter.KEY_MAXVAL));
        }

        return val;

    }

    // Devuelve Valor minimo
    public double getMinVal(String form_id, String ref_id) {
        // Same lookup as getMaxVal but for minval, with 0 again when no link exists.
        String table = FormTagDatabaseHelper.DATABASE_TABLE;

        Cursor mCursor =
                database.query(true, table, new String[]{FormTagDbAdapter.KEY_MINVAL},
                        FormTagDbAdapter.KEY_IDTAG + "= " + ref_id + " AND " + FormTagDbAdapter.KEY_IDFORM + "=" + form_id, null,
                        null, null, null, null);

        double val = 0;
        if (mCursor != null && mCursor.moveToFirst()) {
            val = mCursor.getDouble(mCursor.getColumnIndex(FormTagDbAdapter.KEY_MINVAL));
        }

        return val;

    }

    /**
     * Returns 1 when a nodes_forms row with this _id and node has completo = 1, otherwise 0. The
     * WHERE already requires completo = 1, so the value read can only be 1.
     */
    public int isLoaded(String rowId, String pdv_id) {

        String table = "nodes_forms";

        Cursor mCursor =
                database.query(true, table, new String[]{"completo"},
                        "_id= " + rowId + " AND id_node=" + pdv_id + " AND completo = 1", null,
                        null, null, null, null);

        int type = 0;
        if (mCursor != null && mCursor.moveToFirst()) {
            type = mCursor.getInt(mCursor.getColumnIndex("completo"));
        }

        return type;

    }

    /**
     * Leaves _id out when rowId is 0 or negative, so SQLite picks the id in that case.
     */
    private ContentValues createContentValues(long rowId, String nombre, int tipo, int ordering) {
        ContentValues values = new ContentValues();
        if (rowId > 0) values.put(KEY_ROWID, rowId);
        values.put(KEY_NOMBRE, nombre);
        values.put(KEY_TIPO, tipo);
        values.put(KEY_ORDERING, ordering);
        return values;
    }

}
