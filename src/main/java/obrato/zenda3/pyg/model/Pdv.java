/*
 * Holds one point of sale's ids, address, contact and visit data, plus check-in and check-out
 * times stored as strings of epoch milliseconds. The two getters turn those strings into
 * locale-formatted text and return an empty string when the time is null.
 */
package obrato.zenda3.pyg.model;

import java.sql.Date;

/**
 * Entidad para gestionar los puntos de reventa
 */

public class Pdv {

    public int id;
    public int id_supplier;
    public int id_cluster;
    public int id_canal;
    
    public int id_cadena;
    public int id_ruta;

    public String commercial_name;
    public String nombre;

    public String direccion;
    public String localidad;

    public String lat;
    public String lng;

    public String manager;
    public String phone;
    public String mail;

    public int sellers;

    public String opv_last_visit;
    public String merch_last_visit;
    public String tl_last_visit;

    public String cadena; //chain

    public String checked_in_at;
    public String checked_out_at;
    
    public boolean modified = false;
    
    public static int EVENT_CHECKIN_EN_PUNTO_DE_VENTA = 1;
	public static int EVENT_CHECKOUT_EN_PUNTO_DE_VENTA = 2;
    
    public String getCheckedInAt() {
		String ret = "";
		if (checked_in_at != null) {
			// Long.valueOf throws NumberFormatException unless the string is an integer. For
			// example, "0" formats as the epoch instant in the device's default time zone.
			Date d = new java.sql.Date(Long.valueOf(checked_in_at));
			ret = d.toLocaleString();
		} 
		return ret;
	}
	
	
	public String getCheckedOutAt() {
		String ret = "";
		if (checked_out_at != null) {
			Date d = new java.sql.Date(Long.valueOf(checked_out_at));
			ret = d.toLocaleString();
		} 
		return ret;
	}
}
