package unnamed;

/**
 * A numbered extra attribute of a customer (AtrybutDodKontr row), e.g. numbers 31-60 hold the
 * licence plates.
 */
class ExtraAttribute extends TableRecord {

    ExtraAttribute(int customerId) {
        this(rowOf(customerId));
    }

    ExtraAttribute(DataNode row) {
        super("AtrybutDodKontr", null, "KontrId", "Numer");
        this.addIntegerField("KontrId", row);
        this.addIntegerField("Numer", row);
        this.addStringField("Wartosc", row);
    }

    private static DataMap rowOf(int customerId) {
        DataMap row = new DataMap();
        row.put("KontrId", customerId);
        return row;
    }

    String getValue() {
        return this.getString("Wartosc");
    }

    void setValue(String value) {
        this.setString("Wartosc", value);
    }

    void setNumber(int number) {
        this.setInteger("Numer", number);
    }

    /**
     * Replaces the stored value of the attribute's number.
     */
    void save(DbConnection conn, boolean autoCommit) throws DbException {
        this.save(true, conn, autoCommit);
    }
}
