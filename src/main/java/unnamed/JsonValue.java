package unnamed;

import java.math.BigDecimal;

/**
 * One scalar value of the data tree. Numbers compare by value, anything else by its text.
 */
public class JsonValue implements Comparable<JsonValue> {

    private final Object value;

    public JsonValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public int compareTo(JsonValue other) {
        if (value instanceof Number && other.value instanceof Number) {
            return DataNode.decimal((Number) value).compareTo(DataNode.decimal((Number) other.value));
        }
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }
}
