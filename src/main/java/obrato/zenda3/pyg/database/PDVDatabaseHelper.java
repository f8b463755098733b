/*
 * Holds the table name and the create and drop SQL for the nodes table. It has an autoincrement
 * _id, nullable latitud and longitud floats, and required id_ruta, id_canal, id_cadena and
 * id_cluster integers. Its text columns include contact fields, and modified and sellers are
 * integers that default to 0.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;

public class PDVDatabaseHelper extends DatabaseHelper {
	public static final String DATABASE_TABLE = "nodes";
	
	/**
	 * checked_in_at, checked_out_at and the three *_last_visit columns are varchar text rather
	 * than numbers, so any ordering on them follows string comparison.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE nodes (" +
														"_id integer primary key autoincrement, " +
														"nombre varchar(300) null, " +
														"direccion varchar(150) not null, " +
														"localidad varchar(150) not null, " +
														"id_ruta int(11) not null, " +
														"latitud float null, " +
														"longitud float null, " +
														"id_canal int(11) not null, " +
														"id_cadena int(11) not null, " +
														"cadena varchar(100) null, " +
														"id_cluster int(11) not null, " +
														"manager varchar(100) null, " +
														"comercial_name varchar(100) null, " +
														"phone varchar(100) null, " +
														"mail varchar(100) null, " +
														"modified int(11) default 0, " +
														"supplier_id int(11) null, " +
														"checked_in_at varchar(250) null," +
														"checked_out_at varchar(250) null," +
														"sellers int(11) default 0, " +
														"merch_last_visit varchar(250) null, " +
														"tl_last_visit varchar(250) null, " +
														"opv_last_visit varchar(250) null " +
											");";
	public static final String DATABASE_DROP = "DROP TABLE IF EXISTS nodes;";
	
	public PDVDatabaseHelper(Context context) {
		super(context);
	}
	
}
