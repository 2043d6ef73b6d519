/*
 * A Record of one RozbicieDok row: the keys DokId and Stawka plus four decimal amounts. It is
 * built from a data node or empty, and the add methods accumulate amounts into the columns. save
 * writes the row, and with replace it first deletes the existing row of the same document and
 * rate. clone copies the fields into a fresh instance.
 */
package unnamed;

import java.util.logging.Level;

/**
 * Takings of one VAT rate on a document (RozbicieDok row): net and VAT amounts, kept twice
 * (Netto/Podatek and the retail pair NettoDet/PodatekDet).
 */
class VatRateTotals extends Record implements Cloneable {

    private static final String TABLE = "RozbicieDok";

    /**
     * The delete in save binds these keys as dDokId and dStawka.
     */
    private static final String[] KEYS = {"DokId", "Stawka"};

    VatRateTotals() {
        this(new DataMap());
    }

    VatRateTotals(DataNode data) {
        this.addIntegerField("DokId", data);
        this.addIntegerColumn("Stawka", data, false);
        this.addDecimalColumn("Netto", data, false);
        this.addDecimalColumn("Podatek", data, false);
        this.addDecimalColumn("NettoDet", data, false);
        this.addDecimalColumn("PodatekDet", data, false);
        this.completeFields();
    }

    @Override
    public Object clone() {
        // Built empty, then copyFieldsTo puts this instance's field values into the new instance's
        // fields.
        VatRateTotals copy = new VatRateTotals();
        this.copyFieldsTo(copy.fields);
        return copy;
    }

    void setDocId(int docId) {
        this.setInteger("DokId", docId);
    }

    void setRateId(int rateId) {
        this.setInteger("Stawka", rateId);
    }

    int getRateId() {
        return this.getInteger("Stawka");
    }

    /**
     * Each call adds to Netto, so several lines at one rate can be summed into one row.
     */
    void addNetto(DecimalValue amount) {
        this.add("Netto", amount);
    }

    void addVat(DecimalValue amount) {
        this.add("Podatek", amount);
    }

    void addRetailNetto(DecimalValue amount) {
        this.add("NettoDet", amount);
    }

    void addRetailVat(DecimalValue amount) {
        this.add("PodatekDet", amount);
    }

    /**
     * Replaces the rate's row of the document.
     */
    void save(boolean replace, DbConnection conn, boolean autoCommit, AppLogger logger) throws DbException {
        if (replace) {
            // Not committed on its own; the insert's autoCommit commits both statements.
            DbQuery.execute(conn, "delete from " + TABLE + " where DokId = :dDokId and Stawka = :dStawka", this.buildKeyParams(false, KEYS), "", false);
        }
        DbQuery.execute(conn, this.buildInsertSql(TABLE, new String[0], KEYS), this.buildParams(false), "", autoCommit);
        this.markSaved();
        // The logger is optional, and nothing is logged when it is null.
        if (logger != null) {
            logger.log(Level.FINE, "Zapis stawki VAT " + this.getRateId() + " dokumentu " + this.getInteger("DokId"));
        }
    }
}
