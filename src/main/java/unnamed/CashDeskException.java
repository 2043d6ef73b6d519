package unnamed;

/**
 * The daily takings of a register could not be loaded or saved.
 */
public class CashDeskException extends Exception {

    public CashDeskException(String message) {
        super(message);
    }

    public CashDeskException(String message, Throwable cause) {
        super(message, cause);
    }
}
