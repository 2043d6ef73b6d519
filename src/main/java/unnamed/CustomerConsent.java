/*
 * Holds one KontrZgoda row, identified by customer and consent together, with no id column of its
 * own. loadForCustomer reads all of a customer's rows. matches tells whether two records are for
 * the same customer and consent, and hasSameStatus whether their Status values are equal. update
 * writes through TableRecord with autoCommit false.
 */
package unnamed;

import java.util.List;

/**
 * The status of one consent of a customer (KontrZgoda row: status, time and version of the
 * consent text, last change).
 */
class CustomerConsent extends TableRecord {

    CustomerConsent() {
        this(new DataMap());
    }

    private CustomerConsent(DataNode row) {
        super("KontrZgoda", null, "KontrId", "ZgodaId");
        this.addIntegerField("KontrId", row);
        this.addIntegerField("ZgodaId", row);
        this.addIntegerField("Status", row);
        this.addStringField("Czas", row);
        this.addStringField("Wersja", row);
        this.addDateField("OstZmiana", row);
    }

    /**
     * This program keeps customers' consents.
     */
    static boolean isSupported() {
        return true;
    }

    static List<CustomerConsent> loadForCustomer(DbConnection conn, int customerId) throws DbException {
        // Passes false for autoCommit, as update below does.
        return load(conn, "KontrZgoda", CustomerConsent::new, false, "KontrId", customerId);
    }

    static boolean matches(CustomerConsent a, CustomerConsent b) {
        // The ids of a must not be null, since equals is called on them; null ids in b only make
        // the records differ.
        return a.getCustomerId().equals(b.getCustomerId()) && a.getConsentId().equals(b.getConsentId());
    }

    static boolean hasSameStatus(CustomerConsent a, CustomerConsent b) {
        // Objects.equals counts two null statuses as equal and a null against a value as
        // different.
        return java.util.Objects.equals(a.getInteger("Status"), b.getInteger("Status"));
    }

    void update(DbConnection conn) throws DbException {
        this.update(conn, false);
    }

    Integer getCustomerId() {
        return this.getInteger("KontrId");
    }

    void setCustomerId(Integer customerId) {
        this.setInteger("KontrId", customerId);
    }

    Integer getConsentId() {
        return this.getInteger("ZgodaId");
    }

    void setConsentId(Integer consentId) {
        this.setInteger("ZgodaId", consentId);
    }

    void setStatus(Integer status) {
        this.setInteger("Status", status);
    }

    void setTime(String time) {
        this.setString("Czas", time);
    }

    void setVersion(String version) {
        this.setString("Wersja", version);
    }

    void setLastUpdate(DateTimeValue time) {
        this.setDate("OstZmiana", time);
    }
}
