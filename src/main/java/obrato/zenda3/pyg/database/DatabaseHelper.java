/*
 * Defines the one on-disk database, TmtDatabase.db at version 1, which every adapter opens through
 * this class or its subclasses. SQLiteOpenHelper calls onCreate once, when the file does not yet
 * exist, to build all tables. It calls onUpgrade when the stored version is below
 * DATABASE_VERSION. An upgrade here keeps no data: every table is dropped and onCreate rebuilds
 * the schema. A schema change therefore needs the version raised and the table listed in both
 * methods.
 */
package obrato.zenda3.pyg.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "TmtDatabase.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DatabaseHelper(Context ctx) {
		// The null argument selects the default cursor factory. Subclasses call this constructor,
		// so they open the same file at the same version.
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE alerts (_id integer primary key autoincrement, subject varchar(100) not null,body text not null,readed_at varchar(100) null);");
		db.execSQL("CREATE TABLE brands (_id integer primary key autoincrement, name varchar(100) not null);");
		// In autoincrement tables SQLite assigns the ids unless a caller supplies a positive _id,
		// as ClusterDbAdapter does when loading JSON.
		db.execSQL("CREATE TABLE clusters (_id integer primary key autoincrement, name varchar(100) not null);");
		// These two schemas come from the subclasses' constants, so editing those strings changes
		// the tables built here.
		db.execSQL(CustomValuesDatabaseHelper.DATABASE_CREATE);
		db.execSQL(ExhibitorNodesDatabaseHelper.DATABASE_CREATE);
		db.execSQL("CREATE TABLE exhibitors (_id integer primary key autoincrement, name varchar(100) not null,channel_id integer not null,created_at varchar(250) not null);");
		db.execSQL("CREATE TABLE exhibitor_states (_id integer primary key autoincrement, name varchar(100) not null);");
		// forms and tags declare _id only as not null, with no primary key. Their ids must come
		// from the caller, and duplicates are accepted.
		db.execSQL("CREATE TABLE forms (_id integer not null, tipo int(11) not null , nombre varchar(200) not null, ordering int(11) default 0 );");
		// The join tables forms_tags, tags_inactives and nodes_forms have no key at all, so the
		// same pair can be stored twice.
		db.execSQL("CREATE TABLE forms_tags (id_form integer not null, id_tag integer not null, maxval double default 0, minval double default 0, ordering int(11) default 0 );");
		db.execSQL("CREATE TABLE images (_id integer primary key autoincrement, pdv_id integer not null, pdv varchar(100) null,categoria varchar(100) null,formulario_id integer not null, referencia_id integer not null, src varchar(255) not null,name varchar(255) null,uploaded integer default 0 );");
		db.execSQL("CREATE TABLE tags_inactives (node_id integer not null,tag_id integer not null);");
		db.execSQL("CREATE TABLE nodes_forms (id_node integer not null, id_form integer not null, completo int(11) default 0 );");
		db.execSQL("CREATE TABLE nodes_targets (_id integer primary key autoincrement, name varchar(250) not null,node_id integer not null,value integer null,expire_at varchar(250) null);");
		db.execSQL("CREATE TABLE nodes (_id integer primary key autoincrement, nombre varchar(300) null, direccion varchar(150) not null, localidad varchar(150) not null, id_ruta int(11) not null, latitud float null, longitud float null, id_canal int(11) not null, id_cadena int(11) not null, cadena varchar(100) null, id_cluster int(11) not null, manager varchar(100) null, comercial_name varchar(100) null, phone varchar(100) null, mail varchar(100) null, modified int(11) default 0, supplier_id int(11) null, checked_in_at varchar(250) null,checked_out_at varchar(250) null,sellers int(11) default 0, merch_last_visit varchar(250) null, tl_last_visit varchar(250) null, opv_last_visit varchar(250) null );");
		db.execSQL("CREATE TABLE checkouts (_id integer primary key autoincrement, usuario_id int(11) not null, pdv_id int(11) not null, route_id int(11) null, categoria varchar(100) null,formulario_id int(11) not null, referencia_id int(11) not null, valor double null, texto varchar(500) null,filepath varchar(500) null,active int(11) default 1,lat varchar(100) null,lng varchar(100) null,created_at varchar(250) null);");
		db.execSQL("CREATE TABLE routes (_id integer primary key autoincrement, nombre varchar(50) not null);");
		db.execSQL("CREATE TABLE suppliers (_id integer primary key autoincrement, name varchar(100) not null);");
		db.execSQL("CREATE TABLE suppliers_tags (_id integer primary key autoincrement, id integer not null,referencia_id integer not null,name varchar(100) not null);");
		db.execSQL("CREATE TABLE tags (_id integer not null, nombre varchar(100) not null, subcategory varchar(100) not null, category varchar(100) not null );");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The warning is logged because the drops below erase every stored row.
		Log.w(DatabaseHelper.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Every table is dropped before onCreate runs, because its plain CREATE TABLE fails on a
		// table that already exists. IF EXISTS keeps a drop from failing when the table is absent.
		db.execSQL("DROP TABLE IF EXISTS alerts;");
		db.execSQL("DROP TABLE IF EXISTS brands;");
		db.execSQL("DROP TABLE IF EXISTS clusters;");
		db.execSQL(CustomValuesDatabaseHelper.DATABASE_DROP);
		db.execSQL(ExhibitorNodesDatabaseHelper.DATABASE_DROP);
		db.execSQL("DROP TABLE IF EXISTS exhibitors;");
		db.execSQL("DROP TABLE IF EXISTS exhibitor_states;");
		db.execSQL("DROP TABLE IF EXISTS forms;");
		db.execSQL("DROP TABLE IF EXISTS forms_tags;");
		db.execSQL("DROP TABLE IF EXISTS images;");
		db.execSQL("DROP TABLE IF EXISTS tags_inactives;");
		db.execSQL("DROP TABLE IF EXISTS nodes_forms;");
		db.execSQL("DROP TABLE IF EXISTS nodes_targets;");
		db.execSQL("DROP TABLE IF EXISTS nodes;");
		db.execSQL("DROP TABLE IF EXISTS checkouts;");
		db.execSQL("DROP TABLE IF EXISTS routes;");
		db.execSQL("DROP TABLE IF EXISTS suppliers;");
		db.execSQL("DROP TABLE IF EXISTS suppliers_tags;");
		db.execSQL("DROP TABLE IF EXISTS tags;");
		// Rebuilds the full schema, which then matches the new version.
		onCreate(db);
	}
}
