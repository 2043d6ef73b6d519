package unnamed;

/**
 * Unchecked error of the data tree: a missing or mistyped value, or text that is not JSON.
 */
public class DataException extends RuntimeException {

    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
