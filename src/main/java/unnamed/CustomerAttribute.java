/*
 * Holds one AtrybutKontr row, keyed by customer and attribute kind together, with null passed to
 * TableRecord where other records name an id column. find loads the rows matching both keys and
 * returns the first, or null when none match; delete removes rows by the same pair of keys. The
 * setters only change fields in memory.
 */
package unnamed;

import java.util.List;

/**
 * One attribute of a customer (AtrybutKontr row: customer, kind, text value).
 */
class CustomerAttribute extends TableRecord {

    CustomerAttribute() {
        this(new DataMap());
    }

    private CustomerAttribute(DataNode row) {
        super("AtrybutKontr", null, "KontrId", "Typ");
        this.addIntegerField("KontrId", row);
        this.addIntegerField("Typ", row);
        this.addStringField("Wartosc", row);
    }

    static CustomerAttribute find(DbConnection conn, int customerId, int type, boolean autoCommit) throws DbException {
        List<CustomerAttribute> found = load(conn, "AtrybutKontr", CustomerAttribute::new, autoCommit, "KontrId", customerId, "Typ", type);
        // When no row matches, the result is null, so callers must check it before reading the
        // value.
        return found.isEmpty() ? null : found.get(0);
    }

    static void delete(DbConnection conn, Integer customerId, Integer type, boolean autoCommit) throws DbException {
        delete(conn, "AtrybutKontr", autoCommit, "KontrId", customerId, "Typ", type);
    }

    void setCustomerId(int customerId) {
        this.setInteger("KontrId", customerId);
    }

    void setType(int type) {
        this.setInteger("Typ", type);
    }

    String getValue() {
        return this.getString("Wartosc");
    }

    void setValue(String value) {
        this.setString("Wartosc", value);
    }
}
