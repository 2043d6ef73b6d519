package unnamed;

import java.util.logging.Level;

/**
 * Takings of one foreign currency on a document (DokWaluta row): the amount in the home currency,
 * the amount in the currency and the last rate.
 */
class CurrencyStock extends Record implements Cloneable {

    private static final String TABLE = "DokWaluta";

    private static final String[] KEYS = {"DokId", "WalId"};

    CurrencyStock() {
        this(new DataMap());
    }

    CurrencyStock(DataNode data) {
        this.addIntegerField("DokId", data);
        this.addIntegerColumn("WalId", data, false);
        this.addDecimalColumn("Kurs", data, false);
        this.addDecimalColumn("Kwota", data, false);
        this.addDecimalColumn("KwotaWal", data, false);
        this.completeFields();
    }

    @Override
    public Object clone() {
        CurrencyStock copy = new CurrencyStock();
        this.copyFieldsTo(copy.fields);
        return copy;
    }

    int getId() {
        return this.getInteger("WalId");
    }

    void setId(int currencyId) {
        this.setInteger("WalId", currencyId);
    }

    void setDocId(int docId) {
        this.setInteger("DokId", docId);
    }

    DecimalValue getRate() {
        return this.getDecimal("Kurs");
    }

    void setRate(DecimalValue rate) {
        this.setDecimal("Kurs", rate);
    }

    DecimalValue getTotal() {
        return this.getDecimal("Kwota");
    }

    void setTotal(DecimalValue total) {
        this.setDecimal("Kwota", total);
    }

    void addTotal(DecimalValue amount) {
        this.add("Kwota", amount);
    }

    DecimalValue getTotalInCurrency() {
        return this.getDecimal("KwotaWal");
    }

    void setTotalInCurrency(DecimalValue total) {
        this.setDecimal("KwotaWal", total);
    }

    void addTotalInCurrency(DecimalValue amount) {
        this.add("KwotaWal", amount);
    }

    /**
     * The amount in the currency at the last rate, less what it was taken for.
     */
    DecimalValue getBalance() {
        return this.getTotalInCurrency().multiply(this.getRate()).subtract(this.getTotal());
    }

    /**
     * Replaces the currency's row of the document; commits nothing.
     */
    void save(DbConnection conn, AppLogger logger) throws DbException {
        DbQuery.execute(conn, "delete from " + TABLE + " where DokId = :dDokId and WalId = :dWalId", this.buildKeyParams(false, KEYS), "", false);
        DbQuery.execute(conn, this.buildInsertSql(TABLE, new String[0], KEYS), this.buildParams(false), "", false);
        this.markSaved();
        if (logger != null) {
            logger.log(Level.FINE, "Zapis waluty " + this.getId() + " dokumentu " + this.getInteger("DokId"));
        }
    }
}
