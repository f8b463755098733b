/*
 * Defines the images table name and the SQL to create and drop it, built from ImagesDbAdapter's
 * keys. The constructor only forwards the context to DatabaseHelper.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class ImagesDatabaseHelper extends DatabaseHelper{
	public static final String DATABASE_TABLE = "images";

	/**
	 * _id is autoincrement, so a row inserted without one gets a new id. uploaded starts at 0
	 * unless a value is given, and src is required.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " ("
			+ ImagesDbAdapter.KEY_ROWID + " integer primary key autoincrement, "
			+ ImagesDbAdapter.KEY_PDVID + " integer not null, "
			+ ImagesDbAdapter.KEY_PDV + " varchar(100) null,"
			+ ImagesDbAdapter.KEY_CATEGORIA + " varchar(100) null,"
			+ ImagesDbAdapter.KEY_FORMULARIOID + " integer not null, "
			+ ImagesDbAdapter.KEY_REFERENCIAID + " integer not null, "
			+ ImagesDbAdapter.KEY_SRC + " varchar(255) not null,"
			+ ImagesDbAdapter.KEY_NAME + " varchar(255) null,"
			+ ImagesDbAdapter.KEY_UPLOADED + " integer default 0 );";

	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE
			+ ";";
	
	public ImagesDatabaseHelper(Context context) {
		super(context);
	}

}
