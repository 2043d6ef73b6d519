/*
 * Wraps the node returned by Message.getList. get builds a Message for each element, so an element
 * that is not an object throws DataException.
 */
package unnamed;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Array of messages inside a Message.
 */
public class MessageList {

    private final JsonNode items;

    MessageList(JsonNode items) {
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public Message get(int index) {
        return new Message(items.get(index));
    }

    public Message getMessage(int index) {
        return get(index);
    }
}
