/*
 * Plain data holder for a named item with an id, a channel id and a creation time string.
 */
package obrato.zenda3.pr.model;

public class Exhibitor {
	public int id;
	public String name;
	public int channel_id;
	public String created_at;
}
