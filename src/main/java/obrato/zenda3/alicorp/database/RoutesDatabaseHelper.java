/*
 * Holds the name and the CREATE and DROP statements of the routes table, which has an
 * autoincrement _id and a required nombre of up to 50 characters.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class RoutesDatabaseHelper extends DatabaseHelper {

    public static final String DATABASE_TABLE = "routes";
    public static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_TABLE +  " (_id integer primary key autoincrement, nombre varchar(50) not null);";
    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "
            + DATABASE_TABLE + ";";

    public RoutesDatabaseHelper(Context context) {
       super(context);
    }

}
