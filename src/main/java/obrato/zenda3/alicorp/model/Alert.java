/*
 * Holds one alert's id, subject, body and readed_at, which starts null.
 */
package obrato.zenda3.alicorp.model;

public class Alert{
    
    public int id;
    public String subject;
    public String body;
    public String readed_at = null;
    
}
