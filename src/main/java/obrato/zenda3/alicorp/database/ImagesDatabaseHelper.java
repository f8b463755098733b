/*
 * Defines the images table: a picture's src and name stored against pdv_id, categoria,
 * formulario_id and referencia_id, with an uploaded flag.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class ImagesDatabaseHelper extends DatabaseHelper{
	
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS images;";
	public static final String DATABASE_TABLE = "images";
	public ImagesDatabaseHelper(Context context) {
		super(context);
	}
	
	/**
	 * _id autoincrements, so ids of deleted rows are not reused, and uploaded starts at 0.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE images ("
			+ "_id integer primary key autoincrement, "
			+ "pdv_id integer not null, "
			+ "pdv varchar(100) null,"
			+ "categoria varchar(100) null,"
			+ "formulario_id integer not null, "
			+ "referencia_id integer not null, "
			+ "src varchar(255) not null,"
			+ "name varchar(255) null,"
			+ "uploaded integer default 0 "
			+ ");";

}
