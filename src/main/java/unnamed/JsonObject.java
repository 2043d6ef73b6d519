package unnamed;

/**
 * A map of the data tree handed out as a ready JSON object.
 */
public class JsonObject extends DataMap {
}
