package unnamed;

/**
 * A transaction could not be started on the connection.
 */
public class DbBeginException extends RuntimeException {

    public DbBeginException(String message, Throwable cause) {
        super(message, cause);
    }
}
