/*
 * Builds DateTime values from the clock, epoch milliseconds, a Date, separate fields, or text. The
 * many named overloads all lead to of(long), the field-based of, or parse. Conversions from Date
 * and milliseconds use the JVM's default time zone. Text is parsed strictly, and the whole trimmed
 * text must match a pattern.
 */
package unnamed;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Makes every date value; all methods return the leaf type DateTime. A null Date or text gives
 * null. Invalid dates and unreadable text throw DateTimeException.
 */
public class DateTimeFactory {

    /**
     * The text form written by BarcodeUtil.formatDate and read back by parse(String).
     */
    static final String TEXT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Tried in this order by parse(String). "2024-01-31T10:15:30" fails the first two patterns,
     * which expect a space, and the third, which expects milliseconds, so it is read by the
     * fourth.
     */
    private static final String[] TEXT_PATTERNS = {TEXT_PATTERN, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    public static DateTime now() {
        // Truncated to milliseconds to match the precision of Date and of the SSS pattern.
        return new DateTime(LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS));
    }

    public static DateTime of(Date date) {
        if (date == null) {
            return null;
        }
        return of(date.getTime());
    }

    public static DateTime of(long millis) {
        // The same milliseconds give different field values on machines set to different time
        // zones.
        return new DateTime(LocalDateTime.ofInstant(new Date(millis).toInstant(), ZoneId.systemDefault()));
    }

    public static DateTime of(int year, int month, int day) {
        return of(year, month, day, 0, 0);
    }

    public static DateTime of(int year, int month, int day, int hour, int minute) {
        try {
            // Months start at 1, and LocalDateTime.of validates every field. For example, of(2023,
            // 2, 29) throws and is rethrown as this package's DateTimeException.
            return new DateTime(LocalDateTime.of(year, month, day, hour, minute));
        } catch (java.time.DateTimeException e) {
            throw new DateTimeException(e.getMessage(), e);
        }
    }

    public static DateTime ofMillis(long millis) {
        return of(millis);
    }

    public static DateTime from(Date date) {
        return of(date);
    }

    public static DateTime fromDate(Date date) {
        return of(date);
    }

    public static DateTime fromTimestamp(Date date) {
        return of(date);
    }

    public static DateTime fromValue(Date date) {
        return of(date);
    }

    public static DateTime create(Date date) {
        return of(date);
    }

    public static DateTime create(int year, int month, int day) {
        return of(year, month, day);
    }

    public static DateTime parse(Date date) {
        return of(date);
    }

    public static DateTime copy(ChangeDate date) {
        // Reuses the ChangeDate's LocalDateTime; because that type is immutable, the two objects
        // cannot change each other.
        return date == null ? null : new DateTime(date.value);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss" (also with 'T' between date and
     * time) or "yyyy-MM-dd".
     */
    public static DateTime parse(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : TEXT_PATTERNS) {
            Date date = read(pattern, text);
            if (date != null) {
                return of(date);
            }
        }
        // Reached only when no pattern consumed the whole text; no cause is attached.
        throw new DateTimeException("Niepoprawna data: " + text, null);
    }

    public static DateTime parseDate(String text) {
        return parse(text);
    }

    /**
     * Reads text with a SimpleDateFormat pattern, e.g. parse("yyyyMMddHHmmss", "20240131235959").
     */
    public static DateTime parse(String pattern, String text) {
        if (text == null) {
            return null;
        }
        Date date = read(pattern, text);
        if (date == null) {
            throw new DateTimeException("Data " + text + " niezgodna z formatem " + pattern, null);
        }
        return of(date);
    }

    private static Date read(String pattern, String text) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Non-lenient parsing rejects values like month 13 instead of rolling them into the next
        // year.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text.trim(), position);
        // Parsing stops at the first character it cannot use, so text that is only partly read is
        // rejected. For example, "2024-01-31 10:15" read with "yyyy-MM-dd" stops at index 10, not
        // 16, and gives null. Empty text gives index 0 equal to length 0, and the failed parse
        // returns its null date.
        return position.getIndex() == text.trim().length() ? date : null;
    }
}
