package unnamed;

import java.util.ArrayList;

/**
 * One POS document as the store keeps it (Paragon row): kind 0 receipt, 1 receipt kept for its
 * customer, 6 deposit or bill payment, 7 withdrawal, 8 cancelled receipt, 9 removed items; with
 * its items (PozPar), foreign currencies (ParWaluta) and rules (RegulaPar).
 */
class CashDocument extends Record {

    private static final String TABLE = "Paragon";

    private static final String[] KEYS = {"ParId"};

    private static final String[] AMOUNTS = {"Sprzedaz", "Reszta", "Karta", "Gotowka", "Przelew", "Bon", "Inne", "Rachunki",
            "RachunkiSuma", "Rabat", "DoZaplaty", "KaucjaSprzedana", "KaucjaZwrocona"};

    final ArrayList<DataMap> items = new ArrayList<DataMap>();

    final ArrayList<DataMap> currencies = new ArrayList<DataMap>();

    private final ArrayList<DataMap> rules = new ArrayList<DataMap>();

    CashDocument(String sessionName) {
        this(sessionName, new DataMap());
    }

    private CashDocument(String sessionName, DataNode row) {
        this.addIntegerField("ParId", row);
        this.addIntegerColumn("KasaId", row, false);
        this.addDateField("DataCzas", row);
        this.addIntegerColumn("Typ", row, false);
        this.addStringColumn("NrDok", row, true);
        this.addStringColumn("Kasjer", row, true);
        this.addStringColumn("Opis", row, true);
        this.addIntegerColumn("KontrId", row, true);
        this.addStringColumn("NipKlienta", row, true);
        for (String name : AMOUNTS) {
            this.addDecimalColumn(name, row, false);
        }
        this.completeFields();
    }

    /**
     * The stored document of the register with this number on the day of date, or null.
     */
    static CashDocument find(DbConnection conn, int registerId, String docNumber, DateValue date, boolean autoCommit) throws DbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("kasaid", registerId));
        params.add(DbQuery.param("nrdok", docNumber));
        params.add(DbQuery.param("dzien", date.toDay()));
        params.add(DbQuery.param("nastepny", date.toDay().plusDays(1)));
        DataNode row = DbQuery.queryOne(conn, "select * from Paragon where KasaId = :kasaid and NrDok = :nrdok and DataCzas >= :dzien and DataCzas < :nastepny order by ParId",
                params, null, autoCommit);
        if (row == null) {
            return null;
        }
        CashDocument document = new CashDocument(null, row);
        document.markSaved();
        return document;
    }

    void setSalesValue(DecimalValue value) {
        this.setDecimal("Sprzedaz", value);
    }

    void setChangeValue(DecimalValue value) {
        this.setDecimal("Reszta", value);
    }

    void setCardValue(DecimalValue value) {
        this.setDecimal("Karta", value);
    }

    void setCashValue(DecimalValue value) {
        this.setDecimal("Gotowka", value);
    }

    void setTransferValue(DecimalValue value) {
        this.setDecimal("Przelew", value);
    }

    void setVoucherValue(DecimalValue value) {
        this.setDecimal("Bon", value);
    }

    void setOtherValue(DecimalValue value) {
        this.setDecimal("Inne", value);
    }

    void setBillValue(DecimalValue value) {
        this.setDecimal("Rachunki", value);
    }

    void setBillTotal(DecimalValue value) {
        this.setDecimal("RachunkiSuma", value);
    }

    void setTotalDiscount(java.math.BigDecimal value) {
        this.setDecimal("Rabat", DecimalValues.of(value));
    }

    void setTotalToPay(java.math.BigDecimal value) {
        this.setDecimal("DoZaplaty", DecimalValues.of(value));
    }

    void setDepositSold(java.math.BigDecimal value) {
        this.setDecimal("KaucjaSprzedana", DecimalValues.of(value));
    }

    void setDepositReturned(java.math.BigDecimal value) {
        this.setDecimal("KaucjaZwrocona", DecimalValues.of(value));
    }

    void setKind(int kind) {
        this.setInteger("Typ", kind);
    }

    /**
     * The register's id (KasaId), under which the document is stored.
     */
    void setRegisterNumber(int registerId) {
        this.setInteger("KasaId", registerId);
    }

    int getRegisterNumber() {
        return this.getInteger("KasaId");
    }

    void setDescription(String description) {
        this.setString("Opis", description);
    }

    void setCashier(String cashier) {
        this.setString("Kasjer", cashier);
    }

    /**
     * The POS's number of the document.
     */
    void setTerminal(String number) {
        this.setString("NrDok", number);
    }

    void setCustomerNip(String nip) {
        this.setString("NipKlienta", nip);
    }

    void setDate(DateValue date) {
        this.setDate("DataCzas", date);
    }

    /**
     * A customer id of -1 means none.
     */
    void setCustomerId(int customerId) {
        this.setInteger("KontrId", customerId == -1 ? null : customerId);
    }

    void addRule(int ruleId, DataNode rule) {
        this.addRuleWithIndex(ruleId, rule, 0);
    }

    void addRuleWithIndex(int ruleId, DataNode rule, int index) {
        DataMap row = new DataMap();
        row.put("RegulaId", ruleId);
        row.put("Nr", index);
        this.rules.add(row);
    }

    /**
     * Writes the changed amounts and replaces the stored foreign currencies.
     */
    void update(boolean withFields, DbConnection conn, boolean autoCommit) throws DbException {
        if (withFields && this.hasChanges()) {
            DbQuery.execute(conn, this.buildUpdateSql(true, TABLE, KEYS, new String[0]), this.buildKeyParams(true, KEYS), "", false);
        }
        DbQuery.execute(conn, "delete from ParWaluta where ParId = :parid", DbQuery.singleParam("parid", this.getInteger("ParId")), "", false);
        this.writeRows("ParWaluta", this.currencies, conn);
        this.markSaved();
        if (autoCommit) {
            conn.commit();
        }
    }

    void commit(DbConnection conn, boolean releaseConn) throws DbException {
        conn.commit();
        if (releaseConn) {
            conn.close();
        }
    }

    void write(DbConnection conn, boolean autoCommit) throws DbException {
        int parId = DbQuery.execute(conn, this.buildInsertSql(TABLE, new String[0], KEYS), this.buildParams(false), conn.getGeneratedKeysClause(), false);
        this.setInteger("ParId", parId);
        this.writeRows("PozPar", this.items, conn);
        this.writeRows("ParWaluta", this.currencies, conn);
        this.writeRows("RegulaPar", this.rules, conn);
        this.markSaved();
        if (autoCommit) {
            conn.commit();
        }
    }

    private void writeRows(String table, ArrayList<DataMap> rows, DbConnection conn) throws DbException {
        for (DataMap row : rows) {
            StringBuilder columns = new StringBuilder("ParId");
            StringBuilder values = new StringBuilder(":parid");
            ArrayList params = DbQuery.singleParam("parid", this.getInteger("ParId"));
            for (String name : row.names()) {
                columns.append(", ").append(name);
                values.append(", :").append(name);
                params.add(DbQuery.param(name, row.get(name)));
            }
            DbQuery.execute(conn, "insert into " + table + " (" + columns + ") values (" + values + ")", params, "", false);
        }
    }
}
