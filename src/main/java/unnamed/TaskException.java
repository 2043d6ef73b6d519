package unnamed;

/**
 * A task could not take or answer a request. A recoverable one lets the request run on.
 */
class TaskException extends Exception {
    private final boolean recoverable;

    TaskException(String message, boolean recoverable) {
        super(message);
        this.recoverable = recoverable;
    }

    TaskException(String message, Throwable cause) {
        super(message, cause);
        this.recoverable = false;
    }

    boolean isRecoverable() {
        return this.recoverable;
    }
}
