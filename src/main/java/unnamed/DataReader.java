package unnamed;

import java.math.BigDecimal;
import java.util.Date;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lenient reads of the data tree: where a strict getter of DataNode would throw, or the value is
 * null, these return a default instead ("" for text, false, 0, zero, an empty array, null for a
 * date or raw value).
 */
public class DataReader {

    /**
     * An id read by getRef, 0 when there is none.
     */
    public static class Ref {
        private final int value;

        Ref(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static <T> T read(Supplier<T> getter, T defaultValue) {
        try {
            T value = getter.get();
            return value == null ? defaultValue : value;
        } catch (DataException e) {
            return defaultValue;
        }
    }

    public static String readString(DataNode node, String name) {
        return readStringOrDefault(node, name, "");
    }

    public static String readStringOrDefault(DataNode node, String name, String defaultValue) {
        return read(() -> node.getText(name), defaultValue);
    }

    public static String getText(DataNode node, String name) {
        return readString(node, name);
    }

    public static boolean readBoolean(DataNode node, String name) {
        return readBoolean(node, name, false);
    }

    public static boolean readBoolean(DataNode node, String name, boolean defaultValue) {
        return read(() -> node.getBoolean(name), defaultValue);
    }

    public static int readInt(DataNode node, String name) {
        return read(() -> node.getInteger(name), 0);
    }

    public static int getInt(DataNode node, String name) {
        return readInt(node, name);
    }

    public static Integer getInteger(DataNode node, String name) {
        return read(() -> node.getInteger(name), null);
    }

    public static Ref getRef(DataNode node, String name) {
        return new Ref(readInt(node, name));
    }

    public static DecimalValue readDecimal(DataNode node, String name) {
        BigDecimal value = read(() -> node.getDecimal(name), null);
        return value == null ? DecimalValues.ZERO : DecimalValues.of(value);
    }

    public static DateValue readDate(DataNode node, String name) {
        Date value = read(() -> node.getDate(name), null);
        return DateTimeFactory.of(value);
    }

    public static DataArray readArray(DataNode node, String name) {
        return readArrayOrDefault(node, name, new JsonArray(ParamType.STRUCT));
    }

    public static DataArray readArrayOrDefault(DataNode node, String name, DataArray defaultValue) {
        return read(() -> node.getArray(name), defaultValue);
    }

    public static Object readValue(DataNode node, String name) {
        return node.get(name);
    }

    /**
     * The value written as "field=value" (or "field: value") in a text of such entries separated by
     * ';' or line breaks, e.g. "CustomerNip=5260001246;Kasjer=3"; "" when the field is not there.
     */
    public static String extractField(String text, String field) {
        if (text == null) {
            return "";
        }
        Matcher m = Pattern.compile("(?i)(?:^|[;\\r\\n])\\s*" + Pattern.quote(field) + "\\s*[=:]([^;\\r\\n]*)").matcher(text);
        return m.find() ? m.group(1) : "";
    }
}
