/*
 * Holds the SQL that creates and drops the exhibitors table; name, channel_id and created_at are
 * all not null, so SQLite rejects a row missing any of them.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class ExhibitorsDatabaseHelper extends DatabaseHelper {
    public static final String DATABASE_TABLE = "exhibitors";
    public static final String DATABASE_CREATE = "CREATE TABLE "+DATABASE_TABLE+" (_id integer primary key autoincrement, name varchar(100) not null"
            + ",channel_id integer not null"
            + ",created_at varchar(250) not null);";
    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "+DATABASE_TABLE+";";


    public ExhibitorsDatabaseHelper(Context context) {
        super(context);
    }

}
