/*
 * Plain data holder for one recorded entry. It links a point of sale, user, form, tag and route by
 * id, and its value, text and filename default to zero and empty strings, with active true.
 */
package obrato.zenda3.pyg.model;

public class Checkout {

	public int id;
	
	public int id_pdv;
	public int id_usuario;
	public int id_formulario;
	public int id_tag;
	public int id_ruta;
	
	public int tipo;
	
	public String categoria;
	
	public String lat;
    public String lng;
    
    public String created_at;
    
    public double valor = 0;
    public String texto = "";
    public String filename = "";
    
    public boolean active = true;
	
}
