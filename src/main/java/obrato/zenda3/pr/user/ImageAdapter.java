/*
 * Declares an empty public class with no fields or methods.
 */
package obrato.zenda3.pr.user;

public class ImageAdapter {
}
