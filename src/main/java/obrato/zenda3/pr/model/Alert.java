/*
 * Plain data holder for a message with a subject and body; readed_at starts null.
 */
package obrato.zenda3.pr.model;

public class Alert {
	public int id;
	public String subject;
	public String body;
	public String readed_at = null;
}
