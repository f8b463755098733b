/*
 * Holds the SQL that creates and drops the exhibitor_nodes table, whose rows tie a node_id to an
 * exhibitor_id with a state, an integer value defaulting to 0 and who updated it; the constructor
 * only passes the context on to DatabaseHelper.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class ExhibitorNodesDatabaseHelper extends DatabaseHelper {
    public static final String DATABASE_TABLE = "exhibitor_nodes";
    public static final String DATABASE_CREATE = "CREATE TABLE "+DATABASE_TABLE+" (_id integer primary key autoincrement, name varchar(250) not null," +
            "node_id integer not null," +
            "exhibitor_id integer not null," +
            "state_id integer not null," +
            "value integer default 0," +
            "updated_by integer not null," +
            "updated_at varchar(250) null," +
            "created_at varchar(250) null);";
    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "+DATABASE_TABLE+";";

    public ExhibitorNodesDatabaseHelper(Context context) {
        super(context);
    }

}
