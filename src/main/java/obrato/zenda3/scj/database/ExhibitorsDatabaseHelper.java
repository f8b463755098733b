/*
 * Holds the CREATE and DROP statements for the exhibitors table as constants; every column is not
 * null, and the constructor only hands the Context to DatabaseHelper.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class ExhibitorsDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "exhibitors";

    public static final String DATABASE_CREATE =
        "CREATE TABLE " + DATABASE_TABLE + " (" +
        "_id integer primary key autoincrement, " +
        "name varchar(100) not null," +
        "channel_id integer not null," +
        "created_at varchar(250) not null);";

    public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";

    public ExhibitorsDatabaseHelper(Context context)
    {
        super(context);
    }
}
