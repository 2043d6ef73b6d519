package unnamed;

import java.math.BigDecimal;

/**
 * Makes DecimalValue instances and holds the common constants.
 */
public class DecimalValues {

    public static final DecimalValue ZERO = of(0);

    public static final DecimalValue ONE = of(1);

    public static final DecimalValue HUNDRED = of(100);

    /**
     * What a missing decimal column reads as.
     */
    public static final DecimalValue DEFAULT = ZERO;

    /**
     * The package quantity when none is stored.
     */
    public static final DecimalValue DEFAULT_AMOUNT = ONE;

    /**
     * Template for VAT rates as percents (see DecimalValue.convert).
     */
    public static final DecimalValue PERCENT = of(new BigDecimal("0.00"));

    public static DecimalValue of(BigDecimal value) {
        return new DecimalValue(value);
    }

    public static DecimalValue of(int value) {
        return of(BigDecimal.valueOf(value));
    }

    /**
     * A VAT rate from its integer code: the percentage, or -1 for exempt.
     */
    public static DecimalValue ofInt(int rate) {
        return of(rate);
    }

    /**
     * Any number; a double is read from its decimal text, so 0.01 stays exactly 0.01.
     */
    public static DecimalValue valueOf(Number value) {
        if (value instanceof BigDecimal) {
            return of((BigDecimal) value);
        }
        return of(new BigDecimal(value.toString()));
    }

    public static DecimalValue fromBigDecimal(BigDecimal value) {
        return of(value);
    }

    public static DecimalValue fromString(String text) {
        return parse(text);
    }

    /**
     * Reads text such as "125.50"; throws NumberFormatException on anything else.
     */
    public static DecimalValue parse(String text) {
        return of(new BigDecimal(text.trim()));
    }
}
