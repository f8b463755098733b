/*
 * Plain data holder that ties a form, tag, point of sale, route and user to a value, text or file
 * name; valor, texto and filename start as 0 or empty, and active starts true.
 */
package obrato.zenda3.pr.model;

public class Checkout {
	public int 		id;
	public String 	lat;
	public String 	lng;
	public int 		id_formulario;
	public int 		tipo;
	public String 	categoria;
	public int 		id_tag;
	public double 	valor = 0;
	public String 	texto = "";
	public String 	filename = "";
	public int 		id_pdv;
	public int 		id_ruta;
	public boolean 	active = true;
	public String 	created_at;
	public int		id_usuario;
}
