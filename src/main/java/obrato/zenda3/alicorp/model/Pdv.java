/*
 * Plain record of a point of sale with ids, contact fields and visit timestamps. It also has two
 * event constants and two getters that render checked_in_at and checked_out_at as locale text.
 */
package obrato.zenda3.alicorp.model;

import java.sql.Date;

public class Pdv{
    
    public int id;
    public int id_ruta;
    public int id_supplier;
    public int id_canal;
    public int id_cadena;
    public int id_cluster;
    public int sellers;
    public String commercial_name;
    public String nombre;
    public String direccion;
    public String localidad;
    public String lat;
    public String lng;
    public String manager;
    public String phone;
    public String mail;
    public String opv_last_visit;
    public String tl_last_visit;
    public String merch_last_visit;
    public String cadena;
    public String checked_in_at;
    public String checked_out_at;    
    public boolean modified = false;
    
    public static int EVENT_CHECKIN_EN_PUNTO_DE_VENTA = 1;
    public static int EVENT_CHECKOUT_EN_PUNTO_DE_VENTA = 2;
    
    // Obtener timestamp en formato humano
    public String getCheckedInAt() {
        String s = "";
        
        // checked_in_at must hold epoch milliseconds as a decimal string. A null value yields "",
        // and a non-numeric one makes Long.valueOf throw NumberFormatException. Example: "0" gives
        // the locale text for the epoch start.
        if(checked_in_at != null){
            Date d = new Date(Long.valueOf(checked_in_at));
            s = d.toLocaleString();
        }
        
        return s;
    }

    // Obtener timestamp en formato humano
    public String getCheckedOutAt() {
        String s = "";
        
        // Same conversion as getCheckedInAt, applied to checked_out_at.
        if(checked_out_at != null){
            Date d = new Date(Long.valueOf(checked_out_at));
            s = d.toLocaleString();
        }
        
        return s;
    }

}
