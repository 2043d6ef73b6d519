package unnamed;

/**
 * The head-office database did not commit the open transaction.
 */
public class CommitException extends Exception {

    public CommitException(String message, Throwable cause) {
        super(message, cause);
    }
}
