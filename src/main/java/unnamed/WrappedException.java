package unnamed;

/**
 * A ServerException that carries the error it was raised for.
 */
public class WrappedException extends ServerException {

    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
