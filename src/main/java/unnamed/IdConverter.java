package unnamed;

import java.math.BigDecimal;

/**
 * Turns an id as the exchange sends it (a number or its text) into one comparable value.
 */
class IdConverter {

    private static final IdConverter INSTANCE = new IdConverter();

    static IdConverter getInstance() {
        return INSTANCE;
    }

    /**
     * The id as a BigInteger; null for a missing id.
     */
    Object convert(JsonValue id) {
        if (id == null || id.getValue() == null) {
            return null;
        }
        return new BigDecimal(id.toString().trim()).toBigIntegerExact();
    }
}
