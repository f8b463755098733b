/*
 * Plain data holder for a named target of a point of sale with an expiry string; completed starts
 * false.
 */
package obrato.zenda3.pr.model;

public class Target {
	public int 		id;
	public int 		id_pdv;
	public String 	expire_at;
	public String 	name;
	public boolean 	completed = false;
}
