/*
 * Maps a NrRejestracyjny row, with its customer id, formatted number, original number and type,
 * onto a TableRecord. Rows are loaded per customer and deleted by customer id plus formatted
 * number. There are two comparisons of different strictness.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A licence plate number of a customer (NrRejestracyjny row): type 0 a plain number, 1 the
 * number of a card plate.
 */
class LicensePlateNumber extends TableRecord {

    /**
     * A blank record, built from an empty row.
     */
    LicensePlateNumber() {
        this(new DataMap());
    }

    private LicensePlateNumber(DataNode row) {
        // Only KontrId and NrSformatowany are given to the base constructor. These are also the
        // two columns delete uses to pick a row.
        super("NrRejestracyjny", null, "KontrId", "NrSformatowany");
        this.addIntegerField("KontrId", row);
        this.addStringField("NrSformatowany", row);
        this.addStringField("NrOryginalny", row);
        this.addIntegerField("Typ", row);
    }

    static ArrayList<LicensePlateNumber> loadForCustomer(DbConnection conn, int customerId, boolean autoCommit) throws DbException {
        // Each row with the given KontrId goes through the private constructor.
        return load(conn, "NrRejestracyjny", LicensePlateNumber::new, autoCommit, "KontrId", customerId);
    }

    /**
     * Same customer and formatted number, letter case aside.
     */
    static boolean matches(LicensePlateNumber a, LicensePlateNumber b) {
        return a.getCustomerId().equals(b.getCustomerId()) && a.getFormattedNumber().equalsIgnoreCase(b.getFormattedNumber());
    }

    static boolean hasSameData(LicensePlateNumber a, LicensePlateNumber b) {
        // Unlike matches, this ignores the customer and compares the formatted number with case.
        // So "wa123" and "WA123" match but do not have the same data. The original number and type
        // are also compared, where two nulls count as equal.
        return a.getFormattedNumber().equals(b.getFormattedNumber()) && java.util.Objects.equals(a.getString("NrOryginalny"), b.getString("NrOryginalny"))
                && java.util.Objects.equals(a.getInteger("Typ"), b.getInteger("Typ"));
    }

    static void delete(DbConnection conn, int customerId, String formattedNumber, boolean autoCommit) throws DbException {
        delete(conn, "NrRejestracyjny", autoCommit, "KontrId", customerId, "NrSformatowany", formattedNumber);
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

    void setOriginalNumber(String number) {
        this.setString("NrOryginalny", number);
    }

    void setPlateType(Integer type) {
        this.setInteger("Typ", type);
    }
}
