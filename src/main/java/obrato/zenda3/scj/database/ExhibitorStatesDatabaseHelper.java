/*
 * Holds the CREATE and DROP statements for the two-column exhibitor_states table as constants; the
 * class itself only passes the Context on to DatabaseHelper.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class ExhibitorStatesDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "exhibitor_states";

    /**
     * _id is an autoincrement primary key and name may not be null.
     */
    public static final String DATABASE_CREATE =
        "CREATE TABLE " + DATABASE_TABLE + " (" +
        "_id integer primary key autoincrement, " +
        "name varchar(100) not null" + ");";

    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";

    public ExhibitorStatesDatabaseHelper(Context context)
    {
        super(context);
    }
}
