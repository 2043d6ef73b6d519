package unnamed;

/**
 * The head-office database (ChainServerLink) could not be reached or refused a statement.
 */
public class CentralDbException extends Exception {

    public CentralDbException(String message) {
        super(message);
    }

    public CentralDbException(String message, Throwable cause) {
        super(message, cause);
    }
}
