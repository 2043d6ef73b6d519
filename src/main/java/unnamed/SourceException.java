package unnamed;

/**
 * A failed request of a DataSource, with its reason.
 */
public class SourceException extends Exception {
    private final SourceErrorReason reason;

    public SourceException(SourceErrorReason reason, String message, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }

    public SourceErrorReason getReason() {
        return reason;
    }
}
