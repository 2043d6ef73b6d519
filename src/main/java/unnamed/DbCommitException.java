package unnamed;

/**
 * A commit or rollback of the connection's transaction failed.
 */
public class DbCommitException extends RuntimeException {

    public DbCommitException(String message, Throwable cause) {
        super(message, cause);
    }
}
