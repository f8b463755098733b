/*
 * Plain record of an exhibitor with its channel_id and created_at.
 */
package obrato.zenda3.alicorp.model;

public class Exhibitor{
    
    public int id;
    public int channel_id;
    public String name;
    public String created_at;

}
