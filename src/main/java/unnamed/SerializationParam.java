/*
 * Holds one row of ParametrySerializacji, read once in the constructor; the fields are final and
 * only getters expose them.
 */
package unnamed;

/**
 * A serialization parameter of an account (table ParametrySerializacji), e.g. group ModulyDod,
 * name IloscKasPos7.
 */
class SerializationParam {

    private final String group;

    private final String name;

    private final String value;

    private final boolean secured;

    SerializationParam(DataNode row) {
        this.group = row.getString("Grupa");
        this.name = row.getString("Nazwa");
        this.value = row.getString("Wartosc");
        // Any nonzero CzyChroniony counts as protected, e.g. 1 or 2; only 0 does not.
        this.secured = row.getInt("CzyChroniony") != 0;
    }

    String getGroup() {
        return this.group;
    }

    String getName() {
        return this.name;
    }

    String getValue() {
        return this.value;
    }

    boolean isProtected() {
        return this.secured;
    }
}
