package obrato.zenda3.pr.database;

import android.content.Context;

/**
 * Holds the "tags" table name and its create and drop statements.
 */
public class TagDatabaseHelper extends DatabaseHelper {

  /*
   * Constantes para crear y eliminar la tabla de la base de datos
   */
  public static final String DATABASE_TABLE = "tags";
  /**
   * _id is not declared as a primary key, so the schema itself allows duplicate ids.
   */
  public static final String DATABASE_CREATE =
      "CREATE TABLE " + DATABASE_TABLE + " ("
      + "_id integer not null, "
      + "nombre varchar(100) not null, "
      + "subcategory varchar(100) not null, "
      + "category varchar(100) not null "
      + ");";

  public static final String DATABASE_DROP =
      "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";
    /**
     * Constructor
     *
     * @param context
     *            al cual pertenece la base de datos
     */
    public TagDatabaseHelper(Context context) {
        super(context);
    }
}
