package unnamed;

/**
 * The reply could not be sent back to the caller.
 */
class ResponderException extends TaskException {
    ResponderException(String message, Throwable cause) {
        super(message, cause);
    }
}
