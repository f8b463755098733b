/*
 * Plain record keyed by id_ruta, id_pdv, id_usuario, id_formulario and id_tag. valor defaults to
 * 0, texto and filename to "", and active to true.
 */
package obrato.zenda3.alicorp.model;

public class Checkout{
    
    public int id;
    public int id_ruta;
    public int id_pdv;
    public int id_usuario;
    public int tipo;
    public int id_formulario;
    public int id_tag;
    public String created_at;
    public String lat;
    public String lng;
    public String categoria;
    public double valor = 0;
    public String texto = "";
    public String filename = "";
    public boolean active = true;    
}
