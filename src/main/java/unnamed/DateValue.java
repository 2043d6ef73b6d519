package unnamed;

import java.time.LocalDateTime;

/**
 * A date as the import code names it; see ChangeDate.
 */
public abstract class DateValue extends ChangeDate {

    DateValue(LocalDateTime value) {
        super(value);
    }
}
