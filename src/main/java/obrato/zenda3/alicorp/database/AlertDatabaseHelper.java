/*
 * Holds the alerts table name and its create and drop SQL, which DatabaseHelper runs when it
 * builds or rebuilds the shared database; readed_at is the only nullable column.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class AlertDatabaseHelper extends DatabaseHelper {

    public static final String DATABASE_TABLE = "alerts";
    public static final String DATABASE_CREATE =
            "CREATE TABLE "+DATABASE_TABLE+" (_id integer primary key autoincrement, subject varchar(100) not null," +
            "body text not null,"
            +"readed_at varchar(100) null"
            + ");";

    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "+DATABASE_TABLE+";";

    AlertDatabaseHelper(Context ctx){
        super(ctx);
    }

}
