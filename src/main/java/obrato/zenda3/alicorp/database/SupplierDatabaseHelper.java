/*
 * Holds the name and the CREATE and DROP statements of the suppliers table, which has an
 * autoincrement _id and a required name of up to 100 characters.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class SupplierDatabaseHelper extends DatabaseHelper {

    public static final String DATABASE_TABLE = "suppliers";
    public static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_TABLE +  " (_id integer primary key autoincrement, name varchar(100) not null);";
    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "
            + DATABASE_TABLE + ";";

    public SupplierDatabaseHelper(Context context) {
        super(context);
    }

}
