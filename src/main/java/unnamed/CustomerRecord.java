/*
 * Holds one Kontrahent row as named, typed columns. The constructor declares every column over an
 * empty row, and load declares them again from the stored row before marking the record saved.
 * findIdByNip looks up another customer by NIP with plain SQL. changeColumns names the column the
 * save stamps. The remaining methods read or write single columns by name.
 */
package unnamed;

/**
 * A customer (Kontrahent row). Saving stamps Zmiana, so the customer goes to the POS again.
 */
class CustomerRecord extends TableRecord {

    CustomerRecord() {
        super("Kontrahent", "KontrId", "KontrId");
        // define runs only after super has set up the table and key names; given an empty DataMap,
        // every column starts from a row that holds no values.
        this.define(new DataMap());
    }

    /**
     * Called twice on the normal path: from the constructor with an empty map, then from load with
     * the queried row. Both calls go through the same list, so a column added here is both
     * declared for new customers and read back from the database.
     */
    private void define(DataNode row) {
        this.addIntegerField("KontrId", row);
        this.addIntegerColumn("Aktywny", row, true);
        this.addIntegerColumn("NadKontrId", row, true);
        this.addIntegerColumn("RegionId", row, true);
        this.addIntegerColumn("TerminPlatnosci", row, true);
        this.addIntegerColumn("FormaPlatnosci", row, true);
        this.addIntegerColumn("PoziomCen", row, true);
        this.addIntegerColumn("KartaAktywna", row, true);
        this.addIntegerColumn("Status", row, true);
        this.addIntegerColumn("Zablokowany", row, true);
        this.addIntegerColumn("Eksport", row, true);
        this.addIntegerColumn("Kategoria", row, true);
        this.addIntegerColumn("Usuniety", row, true);
        this.addIntegerColumn("KrajId", row, true);
        this.addIntegerColumn("Odbiorca", row, true);
        this.addIntegerColumn("Detaliczny", row, true);
        this.addIntegerColumn("Producent", row, true);
        this.addIntegerColumn("Dostawca", row, true);
        this.addIntegerColumn("OsobaFizyczna", row, true);
        this.addStringColumn("Fax", row, true);
        this.addStringColumn("KluczSynchronizacji", row, true);
        this.addStringColumn("KodKarty", row, true);
        this.addStringColumn("Indeks", row, true);
        this.addStringColumn("Regon", row, true);
        this.addStringColumn("Uwagi", row, true);
        this.addStringColumn("OsobaKontaktowa", row, true);
        this.addStringColumn("Atrybuty", row, true);
        this.addStringColumn("Pesel", row, true);
        this.addStringColumn("Nazwa", row, true);
        this.addStringColumn("Skrot", row, true);
        this.addStringColumn("Miasto", row, true);
        this.addStringColumn("KodPocztowy", row, true);
        this.addStringColumn("Ulica", row, true);
        this.addStringColumn("Bank", row, true);
        this.addStringColumn("NrKonta", row, true);
        this.addStringColumn("NIP", row, true);
        this.addStringColumn("Telefon", row, true);
        this.addStringColumn("Email", row, true);
        this.addStringColumn("NrDomu", row, true);
        this.addStringColumn("NrLokalu", row, true);
        this.addStringColumn("Poczta", row, true);
        this.addDecimalColumn("LimitKredytu", row, true);
        this.addDecimalColumn("Saldo", row, true);
        this.addDecimalColumn("Rabat", row, true);
        this.addDateField("DataKarty", row);
    }

    /**
     * Reads the stored customer of the id; a DbException when there is none.
     */
    void load(int id, DbConnection conn, boolean autoCommit) throws DbException {
        // The id is bound as :kontrid through singleParam rather than pasted into the SQL. The
        // text passed in is the message queryRequired reports when no row exists, e.g. "Brak
        // kontrahenta o KontrId = 42" for id 42.
        this.define(DbQuery.queryRequired(conn, "select * from Kontrahent where KontrId = :kontrid", DbQuery.singleParam("kontrid", id), null,
                "Brak kontrahenta o KontrId = " + id, autoCommit));
        // Runs only after define has filled every column from the stored row, so a failed query
        // leaves the record without this mark.
        this.markSaved();
    }

    /**
     * The id of a customer with this NIP (the first one; with activeOnly only an active one, and
     * never the customer excludedId), or null.
     */
    static Integer findIdByNip(DbConnection conn, String nip, boolean activeOnly, boolean autoCommit, Integer excludedId) throws DbException {
        // singleParam returns a raw ArrayList, so the two further parameters are appended to the
        // same list the query receives.
        java.util.ArrayList params = DbQuery.singleParam("nip", nip);
        // With 1, the clause "(:aktywny = 0 or Aktywny = 1)" keeps only rows whose Aktywny is 1.
        // With 0, its first half is true for every row, so inactive customers also qualify.
        params.add(DbQuery.param("aktywny", activeOnly ? 1 : 0));
        // A null excludedId becomes 0, so "KontrId <> :pomin" then excludes only a row whose
        // KontrId is 0. Passing the customer's own id, say 17, finds some other customer with the
        // same NIP.
        params.add(DbQuery.param("pomin", excludedId == null ? 0 : excludedId));
        // The order by KontrId puts the lowest matching id first, which makes the first row
        // returned deterministic when several customers share a NIP.
        DataNode row = DbQuery.queryOne(conn, "select KontrId from Kontrahent where NIP = :nip and (:aktywny = 0 or Aktywny = 1) and KontrId <> :pomin order by KontrId",
                params, null, autoCommit);
        // No matching row gives null instead of an exception, so callers must check for null.
        return row == null ? null : row.getInteger("KontrId");
    }

    /**
     * Each call returns a new one-element array, so a caller that changes it affects no later
     * call.
     */
    @Override
    String[] changeColumns() {
        return new String[] {"Zmiana"};
    }

    /**
     * Reads the key column declared in define; load fills it from the stored row.
     */
    Integer getId() {
        return this.getInteger("KontrId");
    }

    void setId(Integer id) {
        this.setInteger("KontrId", id);
    }

    String getNip() {
        return this.getString("NIP");
    }

    /**
     * Takes a ChangeDate for the date column that define adds with addDateField.
     */
    void setCardDate(ChangeDate date) {
        this.setDate("DataKarty", date);
    }

    /**
     * Aktywny is the column findIdByNip tests, and only the value 1 counts as active there.
     */
    void setActive(Integer value) {
        this.setInteger("Aktywny", value);
    }

    void setParentId(Integer value) {
        this.setInteger("NadKontrId", value);
    }

    void setRegionId(Integer value) {
        this.setInteger("RegionId", value);
    }

    void setPaymentDays(Integer value) {
        this.setInteger("TerminPlatnosci", value);
    }

    void setPaymentForm(Integer value) {
        this.setInteger("FormaPlatnosci", value);
    }

    void setPriceLevel(Integer value) {
        this.setInteger("PoziomCen", value);
    }

    void setCardActive(Integer value) {
        this.setInteger("KartaAktywna", value);
    }

    void setStatus(Integer value) {
        this.setInteger("Status", value);
    }

    void setBlocked(Integer value) {
        this.setInteger("Zablokowany", value);
    }

    void setExportFlag(Integer value) {
        this.setInteger("Eksport", value);
    }

    void setCategory(Integer value) {
        this.setInteger("Kategoria", value);
    }

    void setDeleted(Integer value) {
        this.setInteger("Usuniety", value);
    }

    void setCountryId(Integer value) {
        this.setInteger("KrajId", value);
    }

    void setRecipient(Integer value) {
        this.setInteger("Odbiorca", value);
    }

    void setRetailCustomer(Integer value) {
        this.setInteger("Detaliczny", value);
    }

    void setManufacturer(Integer value) {
        this.setInteger("Producent", value);
    }

    void setSupplier(Integer value) {
        this.setInteger("Dostawca", value);
    }

    void setPerson(Integer value) {
        this.setInteger("OsobaFizyczna", value);
    }

    void setFax(String value) {
        this.setString("Fax", value);
    }

    void setSyncKey(String value) {
        this.setString("KluczSynchronizacji", value);
    }

    void setCardCode(String value) {
        this.setString("KodKarty", value);
    }

    void setIndex(String value) {
        this.setString("Indeks", value);
    }

    void setRegon(String value) {
        this.setString("Regon", value);
    }

    void setNotes(String value) {
        this.setString("Uwagi", value);
    }

    void setContactPerson(String value) {
        this.setString("OsobaKontaktowa", value);
    }

    void setAttributes(String value) {
        this.setString("Atrybuty", value);
    }

    void setPesel(String value) {
        this.setString("Pesel", value);
    }

    void setName(String value) {
        this.setString("Nazwa", value);
    }

    void setShortName(String value) {
        this.setString("Skrot", value);
    }

    void setCity(String value) {
        this.setString("Miasto", value);
    }

    void setZipCode(String value) {
        this.setString("KodPocztowy", value);
    }

    void setStreet(String value) {
        this.setString("Ulica", value);
    }

    void setBankName(String value) {
        this.setString("Bank", value);
    }

    void setBankAccount(String value) {
        this.setString("NrKonta", value);
    }

    /**
     * The text stored here is what findIdByNip compares with its nip parameter.
     */
    void setNip(String value) {
        this.setString("NIP", value);
    }

    void setPhone(String value) {
        this.setString("Telefon", value);
    }

    void setEmail(String value) {
        this.setString("Email", value);
    }

    void setHouseNumber(String value) {
        this.setString("NrDomu", value);
    }

    void setApartmentNumber(String value) {
        this.setString("NrLokalu", value);
    }

    void setPostOffice(String value) {
        this.setString("Poczta", value);
    }

    /**
     * Writes a DecimalValue into one of the three decimal columns declared in define.
     */
    void setCreditLimit(DecimalValue value) {
        this.setDecimal("LimitKredytu", value);
    }

    void setBalance(DecimalValue value) {
        this.setDecimal("Saldo", value);
    }

    void setDiscountRate(DecimalValue value) {
        this.setDecimal("Rabat", value);
    }
}
