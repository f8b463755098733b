/*
 * Supplies the clusters table name and its create and drop SQL, which DatabaseHelper runs when it
 * builds or rebuilds the shared database.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class ClusterDatabaseHelper extends DatabaseHelper {


    public static final String DATABASE_TABLE = "clusters";
    public static final String DATABASE_CREATE =
            "CREATE TABLE "+DATABASE_TABLE+" (_id integer primary key autoincrement, name varchar(100) not null"
            + ");";

    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "+DATABASE_TABLE+";";

    ClusterDatabaseHelper(Context ctx){
        super(ctx);
    }


}
