/*
 * Wraps a Jackson ObjectNode that is built empty, parsed from a JSON string or read from a
 * MessageReader. Every constructor ends in the JsonNode constructor, which accepts only a JSON
 * object. Put methods write into that tree, and array puts store each nested message's own node.
 * Getters go through require, so a missing key fails with DataException. Arrays come back as a
 * MessageList, which wraps each element as a Message again.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * JSON object sent to and read from the web API and the label printer. Keys keep the order they
 * were put in; toString gives the object as one line of JSON, with chars U+0080 to U+009F left
 * unescaped. The getters throw DataException when the key is missing.
 */
public class Message {

    /**
     * One mapper is shared by every instance; it is used only to create nodes and to parse text.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final ObjectNode node;

    public Message() {
        this.node = MAPPER.createObjectNode();
    }

    public Message(String json) {
        this(parse(json));
    }

    public Message(MessageReader reader) throws IOException {
        this(reader.read());
    }

    /**
     * Anything other than an object is rejected, so parsing "[1]" or "5" throws DataException
     * instead of yielding a message.
     */
    Message(JsonNode node) {
        if (!(node instanceof ObjectNode)) {
            throw new DataException("Komunikat nie jest obiektem JSON: " + node);
        }
        this.node = (ObjectNode) node;
    }

    /**
     * Jackson's checked parse error is rethrown as the unchecked DataException, so the String
     * constructor declares no exception.
     */
    private static JsonNode parse(String json) {
        try {
            return MAPPER.readTree(json);
        } catch (JsonProcessingException e) {
            throw new DataException("Niepoprawny komunikat JSON: " + e.getOriginalMessage(), e);
        }
    }

    public void put(String key, String value) {
        node.put(key, value);
    }

    public void put(String key, boolean value) {
        node.put(key, value);
    }

    public void put(String key, int value) {
        node.put(key, value);
    }

    public void put(String key, Message[] value) {
        put(key, List.of(value));
    }

    /**
     * An array of the given messages.
     */
    public void put(String key, List value) {
        // putArray replaces any earlier value under the key. Each item is cast to Message, so a
        // list holding anything else throws ClassCastException partway through filling the array.
        ArrayNode array = node.putArray(key);
        for (Object item : value) {
            array.add(((Message) item).node);
        }
    }

    public void putString(String key, String value) {
        node.put(key, value);
    }

    public void putMessage(String key, Message value) {
        node.set(key, value.node);
    }

    public boolean has(String key) {
        return node.has(key);
    }

    /**
     * A key present with JSON null is not missing here: it yields a NullNode, which getString then
     * turns into Java null.
     */
    private JsonNode require(String key) {
        JsonNode value = node.get(key);
        if (value == null) {
            throw new DataException("Brak pola " + key + " w komunikacie");
        }
        return value;
    }

    public String getString(String key) {
        JsonNode value = require(key);
        return value.isNull() ? null : value.asText();
    }

    public int getInt(String key) {
        // Jackson coerces the value: text "12" gives 12, while non-numeric text or an object gives
        // 0.
        return require(key).asInt();
    }

    public long getLong(String key) {
        return require(key).asLong();
    }

    public boolean getBool(String key) {
        return require(key).asBoolean();
    }

    public MessageList getList(String key) {
        // The value is not checked to be an array before it is wrapped.
        return new MessageList(require(key));
    }

    public MessageList getArray(String key) {
        return getList(key);
    }

    @Override
    public String toString() {
        return node.toString();
    }
}
