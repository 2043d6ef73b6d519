package unnamed;

import java.util.LinkedHashMap;

/**
 * Named fields of a record array; names are matched without regard to case.
 */
public class Schema {

    private final LinkedHashMap<String, FieldDef> fields = new LinkedHashMap<String, FieldDef>();

    public void put(String name, FieldDef field) {
        this.fields.put(name.toLowerCase(), field);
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
