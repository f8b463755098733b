/*
 * Defines the images table: one row per picture file, keyed by an autoincrement _id and tied to a
 * node, form, reference and optional category, with uploaded starting at 0.
 */
package obrato.zenda3.scj.database;

import android.content.Context;

public class ImagesDatabaseHelper extends DatabaseHelper{


	public static final String DATABASE_TABLE = "images";

	public static final String DATABASE_CREATE = "CREATE TABLE images " +
			"(_id integer primary key autoincrement, pdv_id integer not null, pdv varchar(100) null," +
			"categoria varchar(100) null,formulario_id integer not null, referencia_id integer not null, src varchar(255) not null," +
			"name varchar(255) null,uploaded integer default 0 );";

	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS images;";

	public ImagesDatabaseHelper(Context context) {
		super(context);
	}

}
