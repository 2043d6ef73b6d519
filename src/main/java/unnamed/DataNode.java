package unnamed;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Node of the data tree that requests and replies travel in: named values in the order they were
 * put, found by name ignoring case. The typed getters are strict: a missing name or a value of
 * another type throws DataException, while a name that is present with a null value gives null.
 * DataReader reads the same values leniently.
 */
public abstract class DataNode {

    /** Values under the lower-case name, in the order first put. */
    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    /** The name as first written, under the lower-case name. */
    final LinkedHashMap<String, String> names = new LinkedHashMap<>();

    static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    static BigDecimal decimal(Number value) {
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    void set(String name, Object value) {
        names.putIfAbsent(key(name), name);
        values.put(key(name), value);
    }

    Collection<String> names() {
        return names.values();
    }

    public boolean has(String name) {
        return values.containsKey(key(name));
    }

    public boolean contains(String name) {
        return has(name);
    }

    public boolean hasField(String name) {
        return has(name);
    }

    public boolean hasColumn(String name) {
        return has(name);
    }

    public boolean hasKey(String name) {
        return has(name);
    }

    /**
     * True when the name is present with a value other than null.
     */
    public boolean hasValue(String name) {
        return get(name) != null;
    }

    /**
     * The raw value, null when the name is absent.
     */
    public Object get(String name) {
        return values.get(key(name));
    }

    public Object getObject(String name) {
        return get(name);
    }

    public Object getRaw(String name) {
        return get(name);
    }

    /**
     * The value as a scalar holder, null when the name is absent or its value is null.
     */
    public JsonValue getValue(String name) {
        Object value = get(name);
        return value == null ? null : new JsonValue(value);
    }

    private Object require(String name) {
        if (!has(name)) {
            throw new DataException("Brak wartości " + name);
        }
        return get(name);
    }

    private DataException mistyped(String name, Object value) {
        return new DataException("Niepoprawny typ wartości " + name + ": " + value.getClass().getSimpleName());
    }

    public String getString(String name) {
        Object value = require(name);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        throw mistyped(name, value);
    }

    /**
     * A text, number or flag as text.
     */
    public String getText(String name) {
        Object value = require(name);
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value == null ? null : new JsonValue(value).toString();
        }
        throw mistyped(name, value);
    }

    /**
     * A number, or a text that is to hold one, as text.
     */
    public String getNumeric(String name) {
        Object value = require(name);
        if (value instanceof Boolean) {
            throw mistyped(name, value);
        }
        return getText(name);
    }

    public Integer getInteger(String name) {
        Object value = require(name);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            try {
                return decimal((Number) value).intValueExact();
            } catch (ArithmeticException e) {
                // not a whole int, reported below
            }
        }
        throw mistyped(name, value);
    }

    public int getInt(String name) {
        Integer value = getInteger(name);
        if (value == null) {
            throw new DataException("Brak wartości " + name);
        }
        return value;
    }

    /**
     * A flag; a number counts as true when it is not zero.
     */
    public Boolean getBoolean(String name) {
        Object value = require(name);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return decimal((Number) value).signum() != 0;
        }
        throw mistyped(name, value);
    }

    /**
     * True only for a flag that is set; null counts as false.
     */
    public boolean isTrue(String name) {
        return Boolean.TRUE.equals(getBoolean(name));
    }

    public Number getNumber(String name) {
        Object value = require(name);
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof DecimalValue) {
            return ((DecimalValue) value).toBigDecimal();
        }
        throw mistyped(name, value);
    }

    public BigDecimal getDecimal(String name) {
        Number value = getNumber(name);
        return value == null ? null : decimal(value);
    }

    /**
     * A date, or a text DateTimeFactory.parse reads (the form JsonUtils writes).
     */
    public Date getDate(String name) {
        Object value = require(name);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof ChangeDate) {
            return ((ChangeDate) value).toDate();
        }
        if (value instanceof String) {
            try {
                return DateTimeFactory.parse((String) value).toDate();
            } catch (DateTimeException e) {
                throw new DataException("Niepoprawna data " + name + ": " + value, e);
            }
        }
        throw mistyped(name, value);
    }

    public Date getDateTime(String name) {
        return getDate(name);
    }

    public Date getDateValue(String name) {
        return getDate(name);
    }

    public Date getTimestamp(String name) {
        return getDate(name);
    }

    /**
     * Bytes, or their Base64 text form as JsonUtils writes them.
     */
    public byte[] getBytes(String name) {
        Object value = require(name);
        if (value == null || value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof String) {
            try {
                return Base64.getDecoder().decode((String) value);
            } catch (IllegalArgumentException e) {
                throw new DataException("Niepoprawne dane " + name, e);
            }
        }
        throw mistyped(name, value);
    }

    public DataNode getNode(String name) {
        Object value = require(name);
        if (value == null || value instanceof DataNode) {
            return (DataNode) value;
        }
        throw mistyped(name, value);
    }

    public DataArray getArray(String name) {
        Object value = require(name);
        if (value == null || value instanceof DataArray) {
            return (DataArray) value;
        }
        throw mistyped(name, value);
    }

    /**
     * An array as a node whose names are the element indexes "0", "1", ...
     */
    public DataNode getList(String name) {
        DataArray array = getArray(name);
        if (array == null) {
            return null;
        }
        DataMap list = new DataMap();
        for (int i = 0; i < array.size(); i++) {
            list.put(String.valueOf(i), array.get(i));
        }
        return list;
    }
}
