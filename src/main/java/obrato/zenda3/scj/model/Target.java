/*
 * Plain record for a named goal at a point of sale, with expiry text and a completed flag.
 */
package obrato.zenda3.scj.model;

public class Target {
	public int id;
	public int id_pdv;
	public String name;
	public String expire_at;
	public boolean completed = false;
}
