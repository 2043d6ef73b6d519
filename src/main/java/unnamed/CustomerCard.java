/*
 * Holds one KartaKontr row keyed by KartaId and tied to an account by KontoId. load fetches the
 * row with the given id, fails with a message naming the id when none is found, and calls
 * markSaved on it before returning; the no-argument constructor starts a new card from an empty
 * map. The setters only change fields in memory.
 */
package unnamed;

/**
 * A customer card on an account (KartaKontr row).
 */
class CustomerCard extends TableRecord {

    CustomerCard() {
        this(new DataMap());
    }

    /**
     * Private, so row data reaches a card only through load; the public constructor passes an
     * empty map.
     */
    private CustomerCard(DataNode row) {
        super("KartaKontr", "KartaId", "KartaId");
        this.addIntegerField("KartaId", row);
        this.addIntegerField("KontoId", row);
        this.addIntegerField("TypKarty", row);
        this.addStringField("Kod", row);
        this.addStringField("Wlasciciel", row);
        this.addStringField("Opis1", row);
        this.addStringField("Opis2", row);
        this.addDateField("WaznaOd", row);
        this.addDateField("Data", row);
        this.addDateField("Uniewazniona", row);
    }

    static CustomerCard load(DbConnection conn, int id, boolean autoCommit) throws DbException {
        CustomerCard card = new CustomerCard(DbQuery.queryRequired(conn, "select * from KartaKontr where KartaId = :kartaid", DbQuery.singleParam("kartaid", id),
                null, "Brak karty klienta o KartaId = " + id, autoCommit));
        card.markSaved();
        return card;
    }

    Integer getId() {
        return this.getInteger("KartaId");
    }

    void setAccountId(Integer accountId) {
        this.setInteger("KontoId", accountId);
    }

    void setCardType(Integer type) {
        this.setInteger("TypKarty", type);
    }

    void setCode(String code) {
        this.setString("Kod", code);
    }

    void setOwner(String owner) {
        this.setString("Wlasciciel", owner);
    }

    void setDescription1(String description) {
        this.setString("Opis1", description);
    }

    void setDescription2(String description) {
        this.setString("Opis2", description);
    }

    void setValidFrom(DateTimeValue date) {
        this.setDate("WaznaOd", date);
    }

    /**
     * Shares its name with the inherited two-argument setDate, so the call inside resolves to that
     * method and sets Data rather than calling itself.
     */
    void setDate(DateTimeValue date) {
        this.setDate("Data", date);
    }

    void setInvalidated(DateTimeValue date) {
        this.setDate("Uniewazniona", date);
    }
}
