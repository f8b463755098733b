/*
 * Names the tags table and holds the SQL that creates and drops it: an integer _id with no
 * auto-increment, plus non-null nombre, subcategory and category text columns.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class TagDatabaseHelper extends DatabaseHelper{

    public static final String DATABASE_TABLE = "tags";

    public TagDatabaseHelper(Context context) {
        super(context);
    }

    public static final String DATABASE_CREATE = "CREATE TABLE "
            + DATABASE_TABLE + " (_id integer not null, nombre varchar(100) not null, "
            + "subcategory varchar(100) not null, category varchar(100) not null );";

    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "
            + DATABASE_TABLE + ";";
}
