package obrato.zenda3.pr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the "tags" table, whose name comes from TagDatabaseHelper. Call open() before any other
 * method.
 */
public class TagDbAdapter {

  /*
   * Claves de las columnas de tabla "tags"
   */
  public static final String KEY_ROWID = "_id";
  public static final String KEY_NOMBRE = "nombre";
  public static final String KEY_SUBCATEGORY = "subcategory";
  public static final String KEY_CATEGORY = "category";

    /*
     * Internos
     */
  private Context context = null;
  private SQLiteDatabase database;
  private DatabaseHelper dbHelper;

    public TagDbAdapter(Context context) {
      this.context = context;
    }

    /**
     * Abre la base de datos en modo escritura.
     *
     * @return el propio adaptador
     * @throws SQLException si la base de datos no se puede crear o abrir
     */
    public TagDbAdapter open() throws SQLException {
      dbHelper = new DatabaseHelper(context);
      database = dbHelper.getWritableDatabase();
      return this;
    }

     /**
     * Cerrando la base de datos. Se asegura que el uso de la base de datos es cerrado.
     * Cuando un caso ya no sea necesario, la conexión única de base de datos
     * debe cerrarse con ésta.
     */
    public void close() {
      dbHelper.close();
    }

    /**
     * Crear una nueva Tag
     */
    public long insert(int id, String nombre, String subcategory, String category) {

      ContentValues initialValues = createContentValues(id, nombre, subcategory, category);
      return database.insert(TagDatabaseHelper.DATABASE_TABLE, null, initialValues);

    }

    /**
     * Cargar Tags desde JSON
     * @param response json
     * @throws JSONException json error
     */
    public void loadFromJson(JSONObject response) throws JSONException, Exception {

      JSONArray arr = response.getJSONArray("tags");

      // An empty list throws before anything is deleted, so the tags already stored are kept.
      if (arr.length() == 0){
        throw new Exception("No hay tags disponibles");
      }else{
        // From here on the table is replaced. A JSONException partway through leaves only the tags
        // inserted so far.
        this.deleteAll();

        for (int i = 0; i < arr.length(); i++) {

          JSONObject c = arr.getJSONObject(i);
          // tag_id becomes the row _id, and the "tag" field is stored as nombre.
          insert(c.getInt("tag_id"), c.getString("tag"), c.getString("subcategory"), c.getString("category"));
        }
      }
    }


    /**
     * Borrar todo el contenido de la tabla
     */
    public boolean deleteAll() {

      // Rows whose _id is 0 are kept.
      return database.delete(TagDatabaseHelper.DATABASE_TABLE, KEY_ROWID + "<> 0", null) > 0;

    }

    
    /**
     * Crea un "ContentValues" para el caso "Tag"
     */
    private ContentValues createContentValues(int id, String nombre, String subcategory, String category) {

      ContentValues values = new ContentValues();
      // Unlike supplier tags, _id is always set, using the id taken from the JSON.
      values.put(KEY_ROWID, id);
      values.put(KEY_NOMBRE, nombre);
      values.put(KEY_SUBCATEGORY, subcategory);
      values.put(KEY_CATEGORY, category);

      return values;

    }
}
