package unnamed;

/**
 * A panel of the window could not be shown or closed.
 */
public class TabException extends Exception {
}
