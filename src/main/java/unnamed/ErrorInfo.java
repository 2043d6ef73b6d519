/*
 * Exposes an exception together with a ChangeDate time recorded for it.
 */
package unnamed;

public interface ErrorInfo {
    Exception getException();
    ChangeDate getTime();
}
