/*
 * Plain record for a named exhibitor that belongs to a channel id.
 */
package obrato.zenda3.scj.model;

public class Exhibitor {
	public int id;
	public int channel_id;
	public String name;
	public String created_at;
}
