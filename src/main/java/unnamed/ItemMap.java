package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The loaded shops by key, in the order read.
 */
public class ItemMap {
    private final LinkedHashMap<String, ConfigSource> map = new LinkedHashMap<String, ConfigSource>();

    public Map<String, ConfigSource> getMap() {
        return map;
    }

    public void put(String key, ItemRecord item) {
        map.put(key, item);
    }

    public ConfigSource get(Object key) {
        return map.get(key);
    }
}
