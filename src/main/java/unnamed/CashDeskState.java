package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * A register's takings document of one day (Dok row of type 20, tied to the register through
 * DokKasa): sums of sales, payment forms, cash movements and receipt counters.
 */
public class CashDeskState extends Record implements Cloneable {

    static final int DOC_TYPE = 20;

    /**
     * The register's sales document of a day, with the day's items (PozDok).
     */
    static final int SALES_DOC_TYPE = 52;

    private static final String TABLE = "Dok";

    private static final String[] KEYS = {"DokId"};

    private static final String[] TOTALS = {"Netto", "Podatek", "Razem", "NettoMag", "NettoDet", "PodatekDet",
            "Gotowka", "Karty", "Czeki", "Bony", "Inne", "Wplaty", "Wyplaty", "StanKasy", "WartStorno",
            "WartAnulowanych", "InneWplywy", "ZwrotOpakowan", "Rabat"};

    private static final String[] COUNTERS = {"IlParagonow", "IlAnulowanych", "IlStorno", "Czas"};

    private int registerId;

    private int number;

    private String docNumber;

    private int ref;

    private int status;

    public CashDeskState(DataNode data) {
        this.registerId = DataReader.readInt(data, "KasaId");
        this.number = DataReader.readInt(data, "NrKolejny");
        this.docNumber = DataReader.readStringOrDefault(data, "NrDok", null);
        this.ref = DataReader.readInt(data, "PrzesuniecieDni");
        this.status = DataReader.readInt(data, "Opcja1");
        this.addIntegerField("DokId", data);
        this.addIntegerColumn("Aktywny", data, false);
        this.addDateField("Data", data);
        this.addIntegerColumn("TypDok", data, false);
        for (String name : TOTALS) {
            this.addDecimalColumn(name, data, false);
        }
        for (String name : COUNTERS) {
            this.addIntegerColumn(name, data, false);
        }
        this.completeFields();
    }

    @Override
    public Object clone() {
        CashDeskState copy = new CashDeskState(new DataMap());
        copy.registerId = this.registerId;
        this.copyFieldsTo(copy.fields);
        return copy;
    }

    /**
     * Takes a document id from Dok's numbering for a document not written yet.
     */
    public static int nextDocId(DbConnection conn) throws DbException {
        return DbQuery.queryOne(conn, "select nextval(pg_get_serial_sequence('dok', 'dokid')) as id", DbQuery.newParams(), null, false).getInt("id");
    }

    /**
     * The document's row with its register (KasaId, NumerKasy), its receipt data, M/platform send
     * status and counts of currencies and rules, or a DbException when there is none.
     */
    public static DataNode load(int docId, DbConnection conn, boolean autoCommit) throws DbException {
        return DbQuery.queryRequired(conn, "select D.*, DK.KasaId, K.Numer as NumerKasy, M.StatusWysylki as mplatformStatusWysylki, F.Nazwisko, F.NipKlienta, "
                + "F.NrRaportuDobowego, F.DataCzasTransakcji, F.DokIdWz, F.NipKlientaNaFakturze, (select count(*) from DokWaluta W where W.DokId = D.DokId) as ileWalut, "
                + "(select count(*) from RegulaDok R where R.DokId = D.DokId) as ileRegul from Dok D left join DokKasa DK on (D.DokId = DK.DokId) "
                + "left join Kasa K on (K.KasaId = DK.KasaId) left join DokMPlatform M on (M.DokId = D.DokId) left join DokFiskalny F on (F.DokId = D.DokId) where D.DokId = :dokid",
                DbQuery.singleParam("dokid", docId), null, "Brak dokumentu o DokId = " + docId, autoCommit);
    }

    public static CashDeskState load(Integer docId, DbConnection conn, boolean autoCommit) throws DbException {
        return new CashDeskState(load(docId.intValue(), conn, autoCommit));
    }

    public Integer getDocId() {
        return this.getInteger("DokId");
    }

    /**
     * Receipts (21) and VAT invoices (33) from firstDocId on that M/platform has not got in full
     * (status not starting with "0"); invoices only with their WZ, and with shopNumbers given only
     * of those shops (MagId).
     */
    public static List<Integer> findDocumentIds(int firstDocId, List<String> shopNumbers, DbConnection conn, boolean autoCommit) throws DbException {
        List<DataNode> rows = DbRows.list(conn, "select D.DokId, D.MagId from Dok D join DokKasa DK on (D.DokId = DK.DokId) left join DokMPlatform M on (M.DokId = D.DokId) "
                + "left join DokFiskalny F on (F.DokId = D.DokId) where D.DokId >= :dokid and D.Aktywny = 1 and D.TypDok in (21, 33) "
                + "and (M.StatusWysylki is null or M.StatusWysylki not like '0%') and (D.TypDok <> 33 or coalesce(F.DokIdWz, 0) <> 0) order by D.DokId",
                DbQuery.singleParam("dokid", firstDocId), autoCommit);
        List<Integer> ids = new ArrayList<Integer>();
        for (DataNode row : rows) {
            if (shopNumbers.isEmpty() || shopNumbers.contains(String.valueOf(row.getInteger("MagId")))) {
                ids.add(row.getInteger("DokId"));
            }
        }
        return ids;
    }

    public int getType() {
        return this.getInteger("TypDok");
    }

    public Dates getDates() {
        return new Dates(this.getDate("Data"));
    }

    public int getNumber() {
        return this.number;
    }

    /**
     * The document's state (Opcja1).
     */
    public int getStatus() {
        return this.status;
    }

    public String getDocNumber() {
        return this.docNumber;
    }

    /**
     * Days from the document date to the receipt's date.
     */
    public int getRef() {
        return this.ref;
    }

    public static class Dates {

        private final ChangeDate date;

        Dates(ChangeDate date) {
            this.date = date;
        }

        public ChangeDate getDate() {
            return this.date;
        }
    }

    /**
     * Inserts the document (and its register link) when its row does not exist yet, otherwise
     * updates what changed.
     */
    public void write(DbConnection conn, boolean autoCommit, AppLogger logger) throws DbException {
        ArrayList params = this.buildKeyParams(true, KEYS);
        if (DbQuery.queryOne(conn, "select DokId from Dok where DokId = :dDokId", params, null, false) != null) {
            if (this.hasChanges()) {
                DbQuery.execute(conn, this.buildUpdateSql(true, TABLE, KEYS, new String[0]), params, "", false);
            }
        }
        else {
            DbQuery.execute(conn, this.buildInsertSql(TABLE, new String[0], KEYS), params, "", false);
            params.add(DbQuery.param("kasaid", this.registerId));
            DbQuery.execute(conn, "insert into DokKasa (DokId, KasaId) values (:dDokId, :kasaid)", params, "", false);
        }
        this.markSaved();
        if (autoCommit) {
            conn.commit();
        }
        if (logger != null) {
            logger.log(Level.FINE, "Zapis dokumentu utargu DokId = " + this.getDocId());
        }
    }

    /**
     * Sets every sum and counter of the document to zero.
     */
    void clearTotals() {
        for (String name : TOTALS) {
            this.setDecimal(name, DecimalValues.ZERO);
        }
        for (String name : COUNTERS) {
            this.setInteger(name, 0);
        }
    }

    private void add(String name, BigDecimal amount) {
        this.add(name, DecimalValues.of(amount));
    }

    void addNetto(BigDecimal amount) {
        this.add("Netto", amount);
    }

    void addVat(BigDecimal amount) {
        this.add("Podatek", amount);
    }

    void addToPay(BigDecimal amount) {
        this.add("Razem", amount);
    }

    /**
     * Packaging sold less packaging returned, at store prices.
     */
    void addStorePackaging(BigDecimal amount) {
        this.add("NettoMag", amount);
    }

    /**
     * Daily total of the fiscal report.
     */
    void addReportTotal(BigDecimal amount) {
        this.add("NettoDet", amount);
    }

    void addReportVat(BigDecimal amount) {
        this.add("PodatekDet", amount);
    }

    void addCash(DecimalValue amount) {
        this.add("Gotowka", amount);
    }

    void addCard(DecimalValue amount) {
        this.add("Karty", amount);
    }

    void addCheque(DecimalValue amount) {
        this.add("Czeki", amount);
    }

    void addVoucher(DecimalValue amount) {
        this.add("Bony", amount);
    }

    /**
     * Other payment forms and foreign currencies.
     */
    void addOther(DecimalValue amount) {
        this.add("Inne", amount);
    }

    void addDeposit(BigDecimal amount) {
        this.add("Wplaty", amount);
    }

    void addWithdrawal(BigDecimal amount) {
        this.add("Wyplaty", amount);
    }

    /**
     * Cash in the drawer in the home currency.
     */
    void addCashBalance(BigDecimal amount) {
        this.add("StanKasy", amount);
    }

    void addStornoValue(BigDecimal amount) {
        this.add("WartStorno", amount);
    }

    /**
     * Takings other than goods: bill payments and packaging deposits sold.
     */
    void addOtherTakings(BigDecimal amount) {
        this.add("InneWplywy", amount);
    }

    void addPackagingReturn(BigDecimal amount) {
        this.add("ZwrotOpakowan", amount);
    }

    void addDiscount(BigDecimal amount) {
        this.add("Rabat", amount);
    }

    DecimalValue getTotalAmount() {
        return this.getDecimal("Razem");
    }

    /**
     * Takings in other payment forms and foreign currencies.
     */
    DecimalValue getTotalInCurrency() {
        return this.getDecimal("Inne");
    }

    DecimalValue getCashBalance() {
        return this.getDecimal("StanKasy");
    }

    DecimalValue getCardTotal() {
        return this.getDecimal("Karty");
    }

    DecimalValue getChequeTotal() {
        return this.getDecimal("Czeki");
    }

    DecimalValue getVoucherTotal() {
        return this.getDecimal("Bony");
    }

    DecimalValue getCancelledValue() {
        return this.getDecimal("WartAnulowanych");
    }

    DecimalValue getStornoValue() {
        return this.getDecimal("WartStorno");
    }

    int getReceiptCount() {
        return this.getInteger("IlParagonow");
    }

    void setReceiptCount(int count) {
        this.setInteger("IlParagonow", count);
    }

    int getCancelledCount() {
        return this.getInteger("IlAnulowanych");
    }

    void setCancelledCount(int count) {
        this.setInteger("IlAnulowanych", count);
    }

    int getStornoCount() {
        return this.getInteger("IlStorno");
    }

    void setStornoCount(int count) {
        this.setInteger("IlStorno", count);
    }

    /**
     * Time of day of the last document, in seconds after midnight.
     */
    void setTime(int seconds) {
        this.setInteger("Czas", seconds);
    }

    /**
     * The document's day at the time of its last document.
     */
    ChangeDate getDateTime() {
        ChangeDate day = this.getDate("Data");
        int seconds = this.getInteger("Czas");
        return DateTimeFactory.of(day.toDate().getTime() + seconds * 1000L);
    }
}
