/*
 * Replaces the tags table with the tag list from a JSON response: open() gets a writable database
 * through DatabaseHelper, then loadFromJson clears the table and inserts each entry with its
 * tag_id as _id. open() must come before any other call, because database is set only there.
 */
package obrato.zenda3.scj.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagDbAdapter {
    
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NOMBRE = "nombre";
    public static final String KEY_SUBCATEGORY = "subcategory";
    public static final String KEY_CATEGORY = "category";
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private Context context;
    
    public TagDbAdapter(Context context) {
        this.context = context;
    }
    
    public TagDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public long insert(int id, String nombre, String subcategory, String category) {
        ContentValues initialValues = createContentValues(id, nombre, subcategory, category);
        // The id goes straight into _id, so the caller's tag id becomes the row id; the result is
        // that row id, or -1 on failure.
        return database.insert("tags", null, initialValues);
    }
    
    public void loadFromJson(JSONObject json) throws JSONException, Exception {
        JSONArray arr = json.getJSONArray("tags");
        
        // Throwing before deleteAll keeps the stored tags when the list arrives empty.
        if (arr.length() == 0) throw new Exception("No hay tags disponibles");
        
        this.deleteAll();
        
        for (int i = 0; i < arr.length(); i++) {
            JSONObject c = arr.getJSONObject(i);
            this.insert(c.getInt("tag_id"), c.getString("tag"), c.getString("subcategory"), c.getString("category"));
        }        
    }
    
    public boolean deleteAll() {
        // Matches every row except one whose _id is 0, so a tag with id 0 would survive a reload.
        return database.delete("tags", "_id<> 0", null) > 0;
    }

    private ContentValues createContentValues(int id, String nombre, String subcategory, String category) {
        ContentValues values = new ContentValues();
        values.put(KEY_ROWID, id);        
        values.put(KEY_NOMBRE, nombre);        
        values.put(KEY_SUBCATEGORY, subcategory);
        values.put(KEY_CATEGORY, category);
        
        return values;
    }
}
