/*
 * Plain record linking a point of sale and a brand to an exhibitor state, with a value and audit
 * times.
 */
package obrato.zenda3.scj.model;

public class ExhibitorNode {
	public int id;
	public int id_pdv;
	public int id_brand;
	public int state;
	public int value;
	public int updated_by;
	public String created_at;
	public String updated_at;
	public String brand;
	public String exhibitor;
}
