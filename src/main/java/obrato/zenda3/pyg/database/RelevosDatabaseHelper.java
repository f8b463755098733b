/*
 * Holds the create and drop SQL for a "checkouts" table and builds on DatabaseHelper through its
 * context-only constructor.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class RelevosDatabaseHelper extends DatabaseHelper {

	public static final String DATABASE_TABLE = "checkouts";

	/**
	 * _id is autoincrement, so SQLite never reuses a removed id; active defaults to 1 when an
	 * insert omits it.
	 */
	public static final String DATABASE_CREATE =
			"CREATE TABLE "+DATABASE_TABLE+" ("+
					"_id integer primary key autoincrement, "+
					"usuario_id int(11) not null, "+
					"pdv_id int(11) not null, "+
					"route_id int(11) null, "+
					"categoria varchar(100) null,"+
					"formulario_id int(11) not null, "+
					"referencia_id int(11) not null, "+
					"valor double null, "+
					"texto varchar(500) null,"+
					"filepath varchar(500) null,"+
					"active int(11) default 1,"+
					"lat varchar(100) null,"+
					"lng varchar(100) null,"+
					"created_at varchar(250) null"+
					");";

	/**
	 * IF EXISTS lets the drop run even when the table was never created.
	 */
	public static final String DATABASE_DROP =
			"DROP TABLE IF EXISTS "+DATABASE_TABLE+";";

	public RelevosDatabaseHelper(Context context) {
		super(context);
	}


}
