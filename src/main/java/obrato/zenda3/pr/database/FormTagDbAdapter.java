/*
 * Fills the forms_tags link table from server JSON and defines its column names, which
 * FormTagDatabaseHelper's schema and FormDbAdapter's min and max lookups reuse. A caller runs
 * open() before insert, loadFromJson or deleteAll, and close() afterwards.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormTagDbAdapter {

    public static final String KEY_IDFORM = "id_form";
    public static final String KEY_IDTAG = "id_tag";
    public static final String KEY_MAXVAL = "maxval";
    public static final String KEY_MINVAL = "minval";
    public static final String KEY_ORDERING = "ordering";

    /**
     * Null until open() runs, which every write here needs first.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private Context context;

    public FormTagDbAdapter(Context context) {
        this.context = context;
    }

    public FormTagDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * maxval and minval arrive as strings. Because the columns are declared double, SQLite stores
     * numeric text as REAL, so "2.5" is kept as 2.5.
     */
    public long insert(int id_form, int id_tag, String maxval, String minval, int ordering) {
        ContentValues initialValues = createContentValues(id_form, id_tag, maxval, minval, ordering);
        long nid = database.insert(FormTagDatabaseHelper.DATABASE_TABLE, null, initialValues);
        return nid;
    }

    /**
     * Expects {"forms_tags":[{"form_id","tag_id","maxval","minval","ordering"},...]}. The JSON key
     * form_id fills the column id_form, and tag_id fills id_tag.
     */
    public void loadFromJson(JSONObject json) throws JSONException, Exception {
        JSONArray records = json.getJSONArray("forms_tags");

        // Checked before deleteAll, so an empty array leaves the existing links untouched and
        // raises a plain Exception.
        if (records.length() == 0) {
            throw new Exception("No hay datos disponibles");
        }

        deleteAll();

        for (int x = 0; x < records.length(); x++) {
            JSONObject c = records.getJSONObject(x);

            insert(
                    c.getInt("form_id"),
                    c.getInt("tag_id"),
                    c.getString("maxval"),
                    c.getString("minval"),
                    c.getInt("ordering")
            );
        }

    }


    public boolean deleteAll() {
        // id_tag <> 0 removes every link except those with tag id 0. The result is true only if at
        // least one row was deleted.
        return database.delete(FormTagDatabaseHelper.DATABASE_TABLE, KEY_IDTAG + "<> 0", null) > 0;
    }

    private ContentValues createContentValues(int id_form, int id_tag, String maxval, String minval, int ordering) {
        ContentValues values = new ContentValues();
        values.put(KEY_IDTAG, id_tag);
        values.put(KEY_IDFORM, id_form);
        values.put(KEY_MAXVAL, maxval);
        values.put(KEY_MINVAL, minval);
        values.put(KEY_ORDERING, ordering);
        return values;
    }


}
