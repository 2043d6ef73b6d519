/*
 * Holds one KontoBankoweKontr row keyed by KBKId. The only constructor starts every field from an
 * empty map, so nothing here loads an existing account; values, the key included through setId,
 * come only from the setters.
 */
package unnamed;

/**
 * A bank account of a customer (KontoBankoweKontr row).
 */
class CustomerBankAccount extends TableRecord {

    CustomerBankAccount() {
        super("KontoBankoweKontr", "KBKId", "KBKId");
        // A single empty map feeds every add call, so each field starts with whatever TableRecord
        // gives a column that is absent from the row.
        DataMap row = new DataMap();
        this.addIntegerField("KBKId", row);
        this.addIntegerField("KontrId", row);
        this.addStringField("Numer", row);
        this.addIntegerField("Domyslne", row);
        this.addIntegerField("BankId", row);
        this.addIntegerField("WalId", row);
        this.addIntegerField("WykazVat", row);
        this.addStringField("Opis", row);
        this.addIntegerField("Aktywne", row);
    }

    /**
     * This program keeps customers' bank accounts.
     */
    static boolean isSupported() {
        return true;
    }

    Integer getId() {
        return this.getInteger("KBKId");
    }

    void setId(int id) {
        this.setInteger("KBKId", id);
    }

    void setCustomerId(int customerId) {
        this.setInteger("KontrId", customerId);
    }

    void setNumber(String number) {
        this.setString("Numer", number);
    }

    /**
     * Takes Integer, so callers may pass null; setCustomerId and setCurrencyId take int and
     * cannot.
     */
    void setDefault(Integer isDefault) {
        this.setInteger("Domyslne", isDefault);
    }

    void setBankId(Integer bankId) {
        this.setInteger("BankId", bankId);
    }

    void setCurrencyId(int currencyId) {
        this.setInteger("WalId", currencyId);
    }

    void setVatListed(Integer listed) {
        this.setInteger("WykazVat", listed);
    }

    void setDescription(String description) {
        this.setString("Opis", description);
    }

    void setActive(Integer active) {
        this.setInteger("Aktywne", active);
    }
}
