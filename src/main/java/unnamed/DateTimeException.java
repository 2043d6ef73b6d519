package unnamed;

/**
 * An invalid date: bad year, month or day, or text that does not match the pattern.
 */
public class DateTimeException extends RuntimeException {

    public DateTimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
