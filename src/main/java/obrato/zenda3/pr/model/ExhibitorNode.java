/*
 * Plain data holder linking an exhibitor and a brand to a point of sale, with its state, value,
 * timestamps and the id of the last updater.
 */
package obrato.zenda3.pr.model;

public class ExhibitorNode {
	public int id;
	public String exhibitor;
	public String brand;
	public int id_brand;
	public int id_pdv;
	public int state;
	public String created_at;
	public String updated_at;
	public int value;
	public int updated_by;
}
