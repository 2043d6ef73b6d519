package unnamed;

import java.math.BigDecimal;

/**
 * The writable node of the data tree. Putting a name again, in any case, replaces its value and
 * keeps its place and first spelling.
 */
public class DataMap extends DataNode {

    public void put(String name, Object value) {
        set(name, value);
    }

    /**
     * Puts the value's text, or null.
     */
    public void putString(String name, Object value) {
        put(name, value == null ? null : value.toString());
    }

    public void putInteger(String name, Integer value) {
        put(name, value);
    }

    public void putDecimal(String name, BigDecimal value) {
        put(name, value);
    }

    public void putArray(String name, JsonArray value) {
        put(name, value);
    }

    public void putValue(String name, JsonValue value) {
        put(name, value == null ? null : value.getValue());
    }
}
