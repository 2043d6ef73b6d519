/*
 * Maps a row of the card's licence-plate table through the TableRecord field helpers. Customer,
 * formatted number and card form the key. Static helpers load every plate of a customer and delete
 * the row with a given key, and matches compares two records on that same key.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A licence plate bound to a customer's card (KartaNrRejestracyjny row).
 */
class CardLicensePlate extends TableRecord {

    /**
     * Starts from an empty DataMap, so every field starts with no value until its setter is
     * called.
     */
    CardLicensePlate() {
        this(new DataMap());
    }

    private CardLicensePlate(DataNode row) {
        // NrOryginalny is read with the other columns but is not part of the key.
        super("KartaNrRejestracyjny", null, "KontrId", "NrSformatowany", "KartaId");
        this.addIntegerField("KontrId", row);
        this.addStringField("NrSformatowany", row);
        this.addStringField("NrOryginalny", row);
        this.addIntegerField("KartaId", row);
    }

    static ArrayList<CardLicensePlate> loadForCustomer(DbConnection conn, int customerId, boolean autoCommit) throws DbException {
        return load(conn, "KartaNrRejestracyjny", CardLicensePlate::new, autoCommit, "KontrId", customerId);
    }

    /**
     * Same customer, card and formatted number (letter case aside).
     */
    static boolean matches(CardLicensePlate a, CardLicensePlate b) {
        // Customer id and formatted number must be non-null on a. The card id may be null on both
        // records, and then they match.
        return a.getCustomerId().equals(b.getCustomerId()) && java.util.Objects.equals(a.getCardId(), b.getCardId())
                && a.getFormattedNumber().equalsIgnoreCase(b.getFormattedNumber());
    }

    /**
     * All three key values are given, so only the row with that exact customer, number and card is
     * removed.
     */
    static void delete(DbConnection conn, int customerId, String formattedNumber, int cardId, boolean autoCommit) throws DbException {
        delete(conn, "KartaNrRejestracyjny", autoCommit, "KontrId", customerId, "NrSformatowany", formattedNumber, "KartaId", cardId);
    }

    Integer getCustomerId() {
        return this.getInteger("KontrId");
    }

    void setCustomerId(Integer customerId) {
        this.setInteger("KontrId", customerId);
    }

    String getFormattedNumber() {
        return this.getString("NrSformatowany");
    }

    void setFormattedNumber(String number) {
        this.setString("NrSformatowany", number);
    }

    Integer getCardId() {
        return this.getInteger("KartaId");
    }

    void setCardId(Integer cardId) {
        this.setInteger("KartaId", cardId);
    }
}
