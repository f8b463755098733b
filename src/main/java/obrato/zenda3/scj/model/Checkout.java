/*
 * Plain record for one answer captured for a tag and form at a point of sale, with value, text,
 * file name, coordinates and creation time.
 */
package obrato.zenda3.scj.model;

public class Checkout {

	public int id;
	public int id_tag;
	public int id_formulario;
	public int id_ruta;
	public int id_pdv;
	public int id_usuario;
	public int tipo;
	public double valor = 0;
	public String texto = "";
	public String filename = "";
	public String lat;
	public String lng;
	public String created_at;
	public String categoria;
	public boolean active = true;
	
}
