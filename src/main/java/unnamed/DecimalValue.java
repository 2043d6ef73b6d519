package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * An immutable decimal number over BigDecimal. Rounding is HALF_UP; format always writes a dot
 * as the decimal separator.
 */
public class DecimalValue implements Comparable<DecimalValue> {

    private final BigDecimal value;

    DecimalValue(BigDecimal value) {
        this.value = value;
    }

    /**
     * A value of the same kind as this one (MoneyValue stays MoneyValue).
     */
    DecimalValue create(BigDecimal v) {
        return new DecimalValue(v);
    }

    public DecimalValue add(DecimalValue other) {
        return this.create(this.value.add(other.value));
    }

    public DecimalValue subtract(DecimalValue other) {
        return this.create(this.value.subtract(other.value));
    }

    public DecimalValue multiply(DecimalValue other) {
        return this.create(this.value.multiply(other.value));
    }

    public DecimalValue divide(DecimalValue other, int scale) {
        return this.create(this.value.divide(other.value, scale, RoundingMode.HALF_UP));
    }

    public DecimalValue negate() {
        return this.create(this.value.negate());
    }

    /**
     * Rounds to n decimals, e.g. 3.335 rounds to 3.34 with n = 2.
     */
    public DecimalValue round(int n) {
        return this.withScale(n);
    }

    public DecimalValue withScale(int scale) {
        return this.create(this.value.setScale(scale, RoundingMode.HALF_UP));
    }

    /**
     * Rounds to the number of decimals the template has.
     */
    public DecimalValue scaleTo(DecimalValue template) {
        return this.withScale(template.value.scale());
    }

    /**
     * This number as a value of the template's kind with the given number of decimals.
     */
    public DecimalValue convert(DecimalValue template, int scale) {
        return template.create(this.value.setScale(scale, RoundingMode.HALF_UP));
    }

    public BigDecimal toBigDecimal() {
        return this.value;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    /**
     * The integer part; decimals are dropped.
     */
    public int toInt() {
        return this.value.intValue();
    }

    @Override
    public int compareTo(DecimalValue other) {
        return this.value.compareTo(other.value);
    }

    public boolean isZero() {
        return this.value.signum() == 0;
    }

    public boolean isEmpty() {
        return this.isZero();
    }

    /**
     * For a VAT rate made by DecimalValues.ofInt: a real percentage (0 or more).
     */
    public boolean isRate() {
        return this.value.signum() >= 0;
    }

    /**
     * For a VAT rate made by DecimalValues.ofInt: the exempt code -1.
     */
    public boolean isExempt() {
        return this.value.compareTo(BigDecimal.ONE.negate()) == 0;
    }

    /**
     * Formats with a DecimalFormat pattern, e.g. "0.00" gives "12.50".
     */
    public String format(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(this.value);
    }
}
