/*
 * Subclasses DatabaseHelper and holds the SQL to create and drop a checkouts table. Each row
 * records one form answer (a value, text or file path) with its user, point of sale, location and
 * time.
 */
package obrato.zenda3.alicorp.database;

import android.content.Context;

public class RelevosDatabaseHelper extends DatabaseHelper {

	public final static String DATABASE_TABLE="checkouts";
	/**
	 * active defaults to 1 when an insert omits it.
	 */
	public final static String DATABASE_CREATE="CREATE TABLE " + DATABASE_TABLE + " (_id integer primary key autoincrement, usuario_id int(11) not null, pdv_id int(11) not null, route_id int(11) null, "
		+"categoria varchar(100) null,formulario_id int(11) not null, referencia_id int(11) not null, valor double null, texto varchar(500) null,"
		+"filepath varchar(500) null,"
		+"active int(11) default 1,lat varchar(100) null,lng varchar(100) null,created_at varchar(250) null);";

	public final static String DATABASE_DROP="DROP TABLE IF EXISTS " + DATABASE_TABLE + ";";
	
	public RelevosDatabaseHelper(Context context) {
		super(context);
	}

}
