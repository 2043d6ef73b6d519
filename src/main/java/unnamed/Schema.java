package unnamed;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Named fields of a record array; names are matched without regard to case.
 */
public class Schema {

    private final LinkedHashMap<String, FieldDef> fields = new LinkedHashMap<String, FieldDef>();

    private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();

    public void put(String name, FieldDef field) {
        this.fields.put(name.toLowerCase(), field);
        this.names.put(name.toLowerCase(), name);
    }

    /**
     * The field names as first put, in the order put.
     */
    public Collection<String> getNames() {
        return this.names.values();
    }

    /**
     * The field's position, or null when the schema has no such field.
     */
    public FieldIndex get(String name) {
        return this.fields.get(name.toLowerCase());
    }

    public boolean contains(String name) {
        return this.fields.containsKey(name.toLowerCase());
    }
}
