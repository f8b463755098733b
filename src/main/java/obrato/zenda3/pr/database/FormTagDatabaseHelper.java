/*
 * Holds the table name and the DROP and CREATE statements for forms_tags, the table that links a
 * form id to a tag id with per-link limits and ordering.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class FormTagDatabaseHelper extends DatabaseHelper {

    public static final String DATABASE_TABLE = "forms_tags";

    public FormTagDatabaseHelper(Context context) {
        super(context);
    }

    public static final String DATABASE_DROP =
            "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";

    /**
     * Column names come from FormTagDbAdapter. There is no key or unique constraint, so one form
     * and tag pair can be stored twice. maxval, minval and ordering default to 0 when an insert
     * omits them.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_TABLE + " (" +
                    FormTagDbAdapter.KEY_IDFORM + " integer not null, " +
                    FormTagDbAdapter.KEY_IDTAG + " integer not null, " +
                    FormTagDbAdapter.KEY_MAXVAL + " double default 0, " +
                    FormTagDbAdapter.KEY_MINVAL + " double default 0, " +
                    FormTagDbAdapter.KEY_ORDERING + " int(11) default 0 " +
                    ");";

}
