/*
 * Holds the exhibitors table name and its CREATE and DROP statements. The constructor only passes
 * the context on to DatabaseHelper.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class ExhibitorsDatabaseHelper extends DatabaseHelper{

    public ExhibitorsDatabaseHelper(Context context) {
        super(context);
    }

    /**
     * Every column besides the autoincrement _id is not null, so an insert must supply a name, a
     * channel_id and a created_at.
     */
    public static final String DATABASE_TABLE = "exhibitors";

    /** Queries a ejecutar en la creacion */
    public static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_TABLE + " ("
            + "_id integer primary key autoincrement, "
            + "name varchar(100) not null,"
            + "channel_id integer not null,"
            + "created_at varchar(250) not null"
            + ");";

    /** Queries a ejecutar en el drop */
    public static final String DATABASE_DROP =
            "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";

}
