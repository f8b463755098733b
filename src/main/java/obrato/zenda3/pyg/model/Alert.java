/*
 * Plain data holder for a message with a subject and body, whose readed_at starts as null.
 */
package obrato.zenda3.pyg.model;

public class Alert {
	 public int id;
	
	 public String readed_at = null;
	 
	 public String subject;
	 public String body;

}
