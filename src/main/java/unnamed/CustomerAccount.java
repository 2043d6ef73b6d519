/*
 * Holds the fields of one KontoKontr row through TableRecord. The no-argument constructor starts
 * from an empty map, while load fetches the row with the given KontoId, fails with a message
 * naming the id when there is none, and calls markSaved on the result before returning it. The
 * setters only change fields in memory, and changeColumns gives TableRecord the one column it is
 * to stamp.
 */
package unnamed;

/**
 * A customer's account (KontoKontr row) holding a balance; saving stamps Zmiana.
 */
class CustomerAccount extends TableRecord {

    CustomerAccount() {
        this(new DataMap());
    }

    /**
     * Private, so row data reaches an account only through load; the public constructor passes an
     * empty map. The table name and KontoId go to TableRecord.
     */
    private CustomerAccount(DataNode row) {
        super("KontoKontr", "KontoId", "KontoId");
        this.addIntegerField("KontoId", row);
        this.addIntegerField("KontrId", row);
        this.addIntegerField("Typ", row);
        this.addStringField("Nazwa", row);
        this.addDecimalField("Saldo", row);
        this.addDecimalField("SaldoPoczatkowe", row);
        this.addIntegerField("Aktywne", row);
        this.addDateField("OstAktualizacja", row);
        this.addDateField("OstAktualizacjaSalda", row);
    }

    /**
     * autoCommit is handed to DbQuery.queryRequired unchanged, so the caller decides how the read
     * is committed.
     */
    static CustomerAccount load(DbConnection conn, int id, boolean autoCommit) throws DbException {
        CustomerAccount account = new CustomerAccount(DbQuery.queryRequired(conn, "select * from KontoKontr where KontoId = :kontoid", DbQuery.singleParam("kontoid", id),
                null, "Brak konta klienta o KontoId = " + id, autoCommit));
        account.markSaved();
        return account;
    }

    @Override
    String[] changeColumns() {
        return new String[] {"Zmiana"};
    }

    Integer getId() {
        return this.getInteger("KontoId");
    }

    void setCustomerId(Integer customerId) {
        this.setInteger("KontrId", customerId);
    }

    void setType(int type) {
        this.setInteger("Typ", type);
    }

    void setName(String name) {
        this.setString("Nazwa", name);
    }

    void setBalance(DecimalValue balance) {
        this.setDecimal("Saldo", balance);
    }

    void setInitialBalance(DecimalValue balance) {
        this.setDecimal("SaldoPoczatkowe", balance);
    }

    void setActive(int active) {
        this.setInteger("Aktywne", active);
    }

    void setLastUpdate(DateTimeValue time) {
        this.setDate("OstAktualizacja", time);
    }

    void setLastBalanceUpdate(DateTimeValue time) {
        this.setDate("OstAktualizacjaSalda", time);
    }
}
