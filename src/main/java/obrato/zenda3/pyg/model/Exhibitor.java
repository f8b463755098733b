/*
 * Plain data holder for a named item with a channel id and a creation string.
 */
package obrato.zenda3.pyg.model;

public class Exhibitor {
    public int id;
    public String name;
    public int channel_id;
    public String created_at;
}
