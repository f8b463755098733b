/*
 * Supplies the table name and the create and drop statements for exhibitor_nodes, which
 * DatabaseHelper runs when it builds or rebuilds the database. The class adds nothing else to its
 * parent.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class ExhibitorNodesDatabaseHelper extends DatabaseHelper {
    
    public static final String DATABASE_TABLE = "exhibitor_nodes";
    
    /**
     * Rows get an autoincrement _id, and value starts at 0 when an insert leaves it out.
     */
    public static final String DATABASE_CREATE =
          "CREATE TABLE " + DATABASE_TABLE + " ("
        + "_id integer primary key autoincrement, "
        + "name varchar(250) not null,"
        + "node_id integer not null,"
        + "exhibitor_id integer not null,"
        + "state_id integer not null,"
        + "value integer default 0,"
        + "updated_by integer not null,"
        + "updated_at varchar(250) null,"
        + "created_at varchar(250) null"
        + ");";
    
    public static final String DATABASE_DROP =
            "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";
    
    public ExhibitorNodesDatabaseHelper(Context context) {
        super(context);
    }
    
}
