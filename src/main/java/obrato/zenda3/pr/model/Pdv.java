/*
 * Plain data holder for one point of sale row. The check-in and check-out times are kept as
 * strings of epoch milliseconds, and the pickers use whether they are null to decide the flow. Two
 * getters turn those times into readable text.
 */
package obrato.zenda3.pr.model;

import java.sql.Date;

public class Pdv {
	public int 		id;
	public int 		id_supplier;
	public int 		id_cadena;
	public int 		id_cluster;
	public int 		id_canal;
	public int 		id_ruta;
	public int 		sellers;
	public String 	lat;
	public String 	lng;
	public String 	merch_last_visit;
	public String 	opv_last_visit;
	public String 	tl_last_visit;
	public String 	commercial_name;
	public String 	nombre;
	public String 	direccion;
	public String 	manager;
	public String 	phone;
	public String 	mail;
	public String 	localidad;
	public String 	cadena;
	public String 	checked_in_at;
	public String 	checked_out_at;
	public boolean 	modified = false;

	/**
	 * The event codes passed to SendCheckin; PdvPicker uses the check-in code.
	 */
	public static int EVENT_CHECKIN_EN_PUNTO_DE_VENTA 	= 1;
	public static int EVENT_CHECKOUT_EN_PUNTO_DE_VENTA 	= 2;

	public String getCheckedInAt() {
		String date = "";
		if (this.checked_in_at != null) {
			// The stored string must be a number of milliseconds, or Long.valueOf throws
			// NumberFormatException. For example, "0" formats as the epoch start in the device's
			// local time.
			Date f = new Date(Long.valueOf(this.checked_in_at)); 
			date = f.toLocaleString();
		}
		return date;
	}
	
	public String getCheckedOutAt() {
		String date = "";
		// A null checkout time gives an empty string instead of a date.
		if (this.checked_out_at != null) {
			Date f = new Date(Long.valueOf(this.checked_out_at)); 
			date = f.toLocaleString();
		}
		return date;
	}
}
