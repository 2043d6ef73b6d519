package unnamed;

import java.math.BigDecimal;

/**
 * DecimalValues for amounts of money.
 */
public class MoneyFactory extends DecimalValues {

    public static final MoneyValue DEFAULT = new MoneyValue(BigDecimal.ZERO);

    /**
     * Template for amounts with two decimals (see DecimalValue.scaleTo).
     */
    public static final DecimalValue ZERO_AMOUNT = new MoneyValue(new BigDecimal("0.00"));

    public static DecimalValue of(String text) {
        return parse(text);
    }
}
