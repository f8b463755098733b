/*
 * Names the tags table and holds its create and drop SQL on top of DatabaseHelper's constructor;
 * _id is a plain non-null integer, not a key, so its values come from the caller.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class TagDatabaseHelper extends DatabaseHelper {
        
    public static final String DATABASE_TABLE = "tags";

    public static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " (_id integer not null, nombre varchar(100) not null, subcategory varchar(100) not null, category varchar(100) not null );";
    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";
    
    public TagDatabaseHelper(Context context) {
        super(context);
    }    
}
