package unnamed;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Helpers of the data tree, and its JSON text form: maps are objects, arrays and cursors are
 * arrays (a cursor gives one element per row), decimals are numbers written plain, dates are texts
 * "yyyy-MM-dd HH:mm:ss.SSS" in local time (DateTimeFactory.parse reads them) and bytes are Base64
 * texts. Read back, dates and bytes stay texts until a typed getter of DataNode asks for them.
 */
public class JsonUtils {

    private static final JsonFactory JSON = new JsonFactory();

    /**
     * A new map with the node's values (the values themselves are shared); null for null.
     */
    public static DataMap toDataMap(DataNode node) {
        if (node == null) {
            return null;
        }
        return merge(new DataMap(), node);
    }

    /**
     * Puts every value of the source into the target, which is returned.
     */
    public static DataMap merge(DataMap target, DataNode source) {
        for (String name : source.names()) {
            target.put(name, source.get(name));
        }
        return target;
    }

    public static Cursor toCursor(DataNode[] rows) {
        return toCursor(Arrays.asList(rows));
    }

    /**
     * A cursor over the given rows, each a DataNode.
     */
    public static Cursor toCursor(List rows) {
        final Iterator it = new ArrayList(rows).iterator();
        return new Cursor() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public DataNode next() {
                return (DataNode) it.next();
            }

            public void close() {
            }

            public String getName() {
                return "";
            }
        };
    }

    public static Schema newSchema() {
        return new Schema();
    }

    /**
     * A number's int value; 0 for null.
     */
    public static int toInt(Object value) {
        return value == null ? 0 : ((Number) value).intValue();
    }

    public static Integer toIntegerValue(Object value) {
        return value == null ? null : Integer.valueOf(toInt(value));
    }

    /**
     * The JSON text of a node, array, cursor (read to its end and closed) or single value.
     */
    public static String toJson(Object value) {
        StringWriter out = new StringWriter();
        try (JsonGenerator gen = JSON.createGenerator(out)) {
            write(gen, value);
        } catch (IOException e) {
            throw new DataException("Błąd zapisu JSON", e);
        }
        return out.toString();
    }

    private static void write(JsonGenerator gen, Object value) throws IOException {
        if (value == null) {
            gen.writeNull();
        } else if (value instanceof DataNode) {
            DataNode node = (DataNode) value;
            gen.writeStartObject();
            for (String name : node.names()) {
                gen.writeFieldName(name);
                write(gen, node.get(name));
            }
            gen.writeEndObject();
        } else if (value instanceof DataArray) {
            DataArray array = (DataArray) value;
            gen.writeStartArray();
            for (int i = 0; i < array.size(); i++) {
                write(gen, array.get(i));
            }
            gen.writeEndArray();
        } else if (value instanceof Cursor) {
            Cursor cursor = (Cursor) value;
            gen.writeStartArray();
            try {
                while (cursor.hasNext()) {
                    write(gen, cursor.next());
                }
            } finally {
                cursor.close();
            }
            gen.writeEndArray();
        } else if (value instanceof JsonValue) {
            write(gen, ((JsonValue) value).getValue());
        } else if (value instanceof Boolean) {
            gen.writeBoolean((Boolean) value);
        } else if (value instanceof Number) {
            gen.writeNumber(DataNode.decimal((Number) value).toPlainString());
        } else if (value instanceof DecimalValue) {
            write(gen, ((DecimalValue) value).toBigDecimal());
        } else if (value instanceof Date) {
            write(gen, DateTimeFactory.of((Date) value));
        } else if (value instanceof ChangeDate) {
            gen.writeString(((ChangeDate) value).format(DateTimeFactory.TEXT_PATTERN));
        } else if (value instanceof byte[]) {
            gen.writeBinary((byte[]) value);
        } else {
            gen.writeString(value.toString());
        }
    }

    /**
     * The tree of a JSON text: a DataMap for an object, a JsonArray for an array, else the value.
     */
    public static Object fromJson(String text) {
        try (JsonParser parser = JSON.createParser(text)) {
            parser.nextToken();
            Object value = read(parser);
            if (parser.nextToken() != null) {
                throw new DataException("Nadmiarowy tekst po JSON");
            }
            return value;
        } catch (IOException e) {
            throw new DataException("Niepoprawny JSON: " + e.getMessage(), e);
        }
    }

    private static Object read(JsonParser parser) throws IOException {
        JsonToken token = parser.currentToken();
        if (token == null) {
            throw new DataException("Pusty JSON");
        }
        switch (token) {
            case START_OBJECT:
                DataMap map = new DataMap();
                while (parser.nextToken() == JsonToken.FIELD_NAME) {
                    String name = parser.currentName();
                    parser.nextToken();
                    map.put(name, read(parser));
                }
                return map;
            case START_ARRAY:
                List<Object> items = new ArrayList<>();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    items.add(read(parser));
                }
                JsonArray array = new JsonArray(items.isEmpty() ? ParamType.STRING : typeOf(items.get(0)));
                items.forEach(array::add);
                return array;
            case VALUE_STRING:
                return parser.getText();
            case VALUE_NUMBER_INT:
                return parser.getNumberValue();
            case VALUE_NUMBER_FLOAT:
                return parser.getDecimalValue();
            case VALUE_TRUE:
            case VALUE_FALSE:
                return parser.getBooleanValue();
            case VALUE_NULL:
                return null;
            default:
                throw new DataException("Niepoprawny JSON: " + token);
        }
    }

    private static ParamType typeOf(Object item) {
        if (item instanceof DataNode) {
            return ParamType.STRUCT;
        } else if (item instanceof DataArray) {
            return ParamType.TABLE;
        } else if (item instanceof Boolean) {
            return ParamType.BOOLEAN;
        } else if (item instanceof BigDecimal) {
            return ParamType.BIGDECIMAL;
        }
        return item instanceof Number ? ParamType.INTEGER : ParamType.STRING;
    }
}
