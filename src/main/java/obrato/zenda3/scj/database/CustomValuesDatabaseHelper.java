/*
 * Holds the table name and the create and drop statements for custom_values, which DatabaseHelper
 * runs in onCreate and onUpgrade. _id has no primary key, so callers supply it and repeated values
 * are allowed.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class CustomValuesDatabaseHelper extends DatabaseHelper {
    
    public static final String DATABASE_TABLE = "custom_values";
    
    public static final String DATABASE_CREATE =
    		  "CREATE TABLE " + DATABASE_TABLE + " ("
            + "_id integer not null,"
            + "formulario_id integer not null,"
            + "name varchar(100) not null"
            + ");";
    
    public static final String DATABASE_DROP =
            "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";
    
    CustomValuesDatabaseHelper(Context context) {
        super(context);
    }
    
}
