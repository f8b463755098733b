/*
 * Holds the name and the CREATE and DROP statements of the suppliers_tags table, which has an
 * autoincrement _id plus required id, referencia_id and name columns.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class SupplierTagDatabaseHelper extends DatabaseHelper {

    public static final String DATABASE_TABLE = "suppliers_tags";
    public static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_TABLE +  " " +
                    "(_id integer primary key autoincrement, " +
                    "id integer not null," +
                    "referencia_id integer not null," +
                    "name varchar(100) not null);";
    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "
            + DATABASE_TABLE + ";";

    public SupplierTagDatabaseHelper(Context context) {
        super(context);
    }

}
