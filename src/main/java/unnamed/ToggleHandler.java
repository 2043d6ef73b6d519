/*
 * Receives activation changes and a close request.
 */
package unnamed;

public interface ToggleHandler {

    void setActive(boolean active);

    void close();
}
