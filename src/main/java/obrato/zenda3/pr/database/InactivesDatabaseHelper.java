/*
 * Defines tags_inactives, a list of node and tag id pairs with no key, so a pair can be stored
 * more than once.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class InactivesDatabaseHelper extends DatabaseHelper {

    public static final String DATABASE_TABLE = "tags_inactives";

    public InactivesDatabaseHelper(Context context) {
        super(context);
    }

    public static final String DATABASE_DROP =
            "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";

    /**
     * FormDbAdapter's inactive subquery counts the rows of this table for a tag and node, so a
     * single row is enough to mark a tag inactive there.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_TABLE + " (" +
                    InactivesDbAdapter.KEY_NODEID + " integer not null," +
                    InactivesDbAdapter.KEY_TAGID + " integer not null" +
                    ");";

}
