/*
 * Holds one KontrZdarzenie row keyed by ZdId, started from an empty map, with no way here to load
 * an existing one. A caller fills it through the setters with the customer, action, consent or
 * person type, new status and text version. The operation date is kept as text and OstZmiana as a
 * date.
 */
package unnamed;

/**
 * A change of a customer's consent or person type as the POS recorded it (KontrZdarzenie row).
 */
class CustomerEvent extends TableRecord {

    CustomerEvent() {
        super("KontrZdarzenie", "ZdId", "ZdId");
        DataMap row = new DataMap();
        this.addIntegerField("ZdId", row);
        this.addIntegerField("KontrId", row);
        this.addStringField("DataOperacji", row);
        this.addIntegerField("Akcja", row);
        this.addIntegerField("ZgodaId", row);
        this.addIntegerField("TypOsobyId", row);
        this.addIntegerField("NowyStatus", row);
        this.addStringField("Wersja", row);
        this.addDateField("OstZmiana", row);
    }

    /**
     * This program keeps customers' consent events.
     */
    static boolean isSupported() {
        return true;
    }

    void setCustomerId(Integer customerId) {
        this.setInteger("KontrId", customerId);
    }

    /**
     * DataOperacji is a string field, so the date is stored exactly as given, with no
     * DateTimeValue conversion.
     */
    void setOperationDate(String date) {
        this.setString("DataOperacji", date);
    }

    void setAction(Integer action) {
        this.setInteger("Akcja", action);
    }

    void setConsentId(Integer consentId) {
        this.setInteger("ZgodaId", consentId);
    }

    void setPersonTypeId(Integer personTypeId) {
        this.setInteger("TypOsobyId", personTypeId);
    }

    void setNewStatus(Integer status) {
        this.setInteger("NowyStatus", status);
    }

    void setVersion(String version) {
        this.setString("Wersja", version);
    }

    void setLastUpdate(DateTimeValue time) {
        this.setDate("OstZmiana", time);
    }
}
