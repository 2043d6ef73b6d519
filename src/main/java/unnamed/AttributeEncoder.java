package unnamed;

/**
 * Writes named values as the text of an attribute, "name=value" entries separated by ';' (read
 * back with DataReader.extractField).
 */
class AttributeEncoder {

    static String encode(DataNode values) {
        StringBuilder text = new StringBuilder();
        for (String name : values.names()) {
            text.append(text.length() > 0 ? ";" : "").append(name).append("=").append(values.getText(name));
        }
        return text.toString();
    }
}
