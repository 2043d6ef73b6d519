package unnamed;

import java.math.BigDecimal;

/**
 * An amount of money; computes and formats as DecimalValue.
 */
public class MoneyValue extends DecimalValue {

    MoneyValue(BigDecimal value) {
        super(value);
    }

    @Override
    DecimalValue create(BigDecimal v) {
        return new MoneyValue(v);
    }
}
