/*
 * Holds one point of sale's fields, including check-in and check-out times kept as millisecond
 * strings, and formats those times for display.
 */
package obrato.zenda3.scj.model;

import java.sql.Date;

public class Pdv {
	
	/**
	 * These event codes are static but not final, so any code can reassign them.
	 */
	public static int EVENT_CHECKIN_EN_PUNTO_DE_VENTA = 1;
    public static int EVENT_CHECKOUT_EN_PUNTO_DE_VENTA = 2;
	
	public int id;
	public String nombre;
	public String cadena;
	public int id_cadena;
	public String localidad;
	public String direccion;
	public String lat;
	public String lng;
	public String commercial_name;
	public String phone;
	public String mail;
	public String manager;
	public int sellers;
	public int id_supplier;
	public int id_canal;
	public int id_ruta;
	public int id_cluster;
	public String checked_in_at;
	public String checked_out_at;
	public String tl_last_visit;
	public String merch_last_visit;
	public String opv_last_visit;
	public boolean modified = false;
	
	/**
	 * Returns an empty string when checked_in_at is null. Otherwise it parses the text as epoch
	 * milliseconds ("1000" is one second after the epoch) and formats it in the device locale.
	 * Non-numeric text makes Long.valueOf throw.
	 */
	public String getCheckedInAt()
	{
		String date = "";
		if (checked_in_at != null)
		{
			Date dt = new Date(Long.valueOf(checked_in_at));
			date = dt.toLocaleString();
		}
		return date;
	}
	
	/**
	 * Same conversion as getCheckedInAt, applied to checked_out_at.
	 */
	public String getCheckedOutAt()
	{
		String date = "";
		if (checked_out_at != null)
		{
			Date dt = new Date(Long.valueOf(checked_out_at));
			date = dt.toLocaleString();
		}
		return date;
	}
}
