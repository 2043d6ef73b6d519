package unnamed;

import java.time.LocalDateTime;

/**
 * A date and time as the export code names it; see ChangeDate.
 */
public abstract class DateTimeValue extends DateValue {

    DateTimeValue(LocalDateTime value) {
        super(value);
    }
}
