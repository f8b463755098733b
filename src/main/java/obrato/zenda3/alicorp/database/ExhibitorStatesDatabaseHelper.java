/*
 * Holds the SQL that creates and drops the exhibitor_states table of id and name pairs; the
 * constructor only forwards the context.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class ExhibitorStatesDatabaseHelper extends DatabaseHelper {
    public static final String DATABASE_TABLE = "exhibitor_states";
    public static final String DATABASE_CREATE = "CREATE TABLE "+DATABASE_TABLE+" (_id integer primary key autoincrement, name varchar(100) not null);";
    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS "+DATABASE_TABLE+";";

    public ExhibitorStatesDatabaseHelper(Context context) {
        super(context);
    }

}
