/*
 * Defines the images table: one row per stored image path, tied to a node (pdv_id), form,
 * reference and category, with an uploaded flag. Column names come from ImagesDbAdapter.
 */
package obrato.zenda3.pr.database;

import android.content.Context;

public class ImagesDatabaseHelper extends DatabaseHelper {

    public static final String DATABASE_TABLE = "images";

    public ImagesDatabaseHelper(Context context) {
        super(context);
    }

    public static final String DATABASE_DROP =
            "DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";

    /**
     * AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. uploaded defaults to 0, so
     * a row inserted without it counts as not uploaded. src is not null, so an insert with a null
     * src fails.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_TABLE + " (" +
                    ImagesDbAdapter.KEY_ROWID + " integer primary key autoincrement, " +
                    ImagesDbAdapter.KEY_PDVID + " integer not null, " +
                    ImagesDbAdapter.KEY_PDV + " varchar(100) null," +
                    ImagesDbAdapter.KEY_CATEGORIA + " varchar(100) null," +
                    ImagesDbAdapter.KEY_FORMULARIOID + " integer not null, " +
                    ImagesDbAdapter.KEY_REFERENCIAID + " integer not null, " +
                    ImagesDbAdapter.KEY_SRC + " varchar(255) not null," +
                    ImagesDbAdapter.KEY_NAME + " varchar(255) null," +
                    ImagesDbAdapter.KEY_UPLOADED + " integer default 0 " +
                    ");";

}
