/*
 * Loads and queries tags_inactives, where each stored node and tag pair marks that tag as inactive
 * at that node. open() must run before any other call. loadFromJson clears and refills the table
 * from server data, and isInactive checks one pair, the same test FormDbAdapter performs in SQL
 * through its inactive subquery.
 */
package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InactivesDbAdapter {

    public static final String KEY_NODEID = "node_id";
    public static final String KEY_TAGID = "tag_id";

    /**
     * Null until open() runs, which every query and write here needs first.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private Context context;

    public InactivesDbAdapter(Context context) {
        this.context = context;
    }

    public InactivesDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public long insert(int node_id, int tag_id) {
        ContentValues initialValues = createContentValues(node_id, tag_id);
        long nid = database.insert(InactivesDatabaseHelper.DATABASE_TABLE, null, initialValues);
        return nid;
    }

    /**
     * Unlike the form loaders, this accepts an empty "tags_inactives" array: the table is cleared
     * and nothing is inserted, so no tag is inactive anywhere. A missing key throws JSONException
     * before deleteAll, which keeps the old rows.
     */
    public void loadFromJson(JSONObject json) throws JSONException {
        JSONArray records = json.getJSONArray("tags_inactives");

        deleteAll();

        for (int x = 0; x < records.length(); x++) {
            JSONObject c = records.getJSONObject(x);

            insert(c.getInt("node_id"), c.getInt("tag_id"));
        }

    }


    public boolean deleteAll() {
        // node_id <> 0 removes every pair except those with node 0; the result is true only if a
        // row went.
        return database.delete(InactivesDatabaseHelper.DATABASE_TABLE, KEY_NODEID + "<> 0", null) > 0;
    }

    /**
     * Returns all pairs, in no set order; the caller owns the cursor and closes it.
     */
    public Cursor fetchAll() {
        String table = InactivesDatabaseHelper.DATABASE_TABLE;

        return database.query(table, new String[]{KEY_NODEID, KEY_TAGID},
                null, null, null, null,
                null);

    }

    /**
     * The finally block closes the cursor even when getCount throws. Example: with the rows (5,9)
     * and (5,9) stored, isInactive(5, 9) is true and isInactive(5, 10) is false.
     */
    public boolean isInactive(int node_id, int tag_id) throws SQLException {
        String table = InactivesDatabaseHelper.DATABASE_TABLE;

        Cursor mCursor = database.query(true, table, new String[]{KEY_NODEID, KEY_TAGID},
                KEY_NODEID + "=" + node_id +
                        " AND " + KEY_TAGID + "=" + tag_id,
                null, null, null, null, null);

        try {
            return (mCursor.getCount() > 0) ;
        } finally {
            mCursor.close();
        }

    }

    private ContentValues createContentValues(int node_id, int tag_id) {
        ContentValues values = new ContentValues();
        values.put(KEY_NODEID, node_id);
        values.put(KEY_TAGID, tag_id);
        return values;
    }

}
