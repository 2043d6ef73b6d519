package unnamed;

import java.time.LocalDateTime;

/**
 * The one concrete date type; usable wherever a ChangeDate, DateValue or DateTimeValue is
 * expected. Made by DateTimeFactory.
 */
public class DateTime extends DateTimeValue {

    DateTime(LocalDateTime value) {
        super(value);
    }
}
