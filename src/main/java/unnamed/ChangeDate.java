package unnamed;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * A point in time to the millisecond, in the local time zone. Immutable; months are 1-based.
 * Root of the date chain ChangeDate, DateValue, DateTimeValue, DateTime: only DateTime is
 * instantiated, and DateTimeFactory makes every value.
 */
public abstract class ChangeDate implements Comparable<ChangeDate> {

    final LocalDateTime value;

    ChangeDate(LocalDateTime value) {
        this.value = value;
    }

    public Date toDate() {
        return Date.from(this.value.atZone(ZoneId.systemDefault()).toInstant());
    }

    public Timestamp toTimestamp() {
        return Timestamp.valueOf(this.value);
    }

    public Date asDate() {
        return this.toDate();
    }

    public Date asDateTime() {
        return this.toDate();
    }

    public Date toValue() {
        return this.toDate();
    }

    /**
     * Formats with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss".
     */
    public String format(String pattern) {
        return new SimpleDateFormat(pattern).format(this.toDate());
    }

    @Override
    public int compareTo(ChangeDate other) {
        return this.value.compareTo(other.value);
    }

    public int getYear() {
        return this.value.getYear();
    }

    public int getMonth() {
        return this.value.getMonthValue();
    }

    public int getDay() {
        return this.value.getDayOfMonth();
    }

    public int getHour() {
        return this.value.getHour();
    }

    public int getMinute() {
        return this.value.getMinute();
    }

    public int getSecond() {
        return this.value.getSecond();
    }

    /**
     * The same day at midnight.
     */
    public DateTime toDay() {
        return new DateTime(this.value.toLocalDate().atStartOfDay());
    }

    public DateTime plusDays(int days) {
        return new DateTime(this.value.plusDays(days));
    }
}
