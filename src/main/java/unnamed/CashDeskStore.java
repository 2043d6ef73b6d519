package unnamed;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The store's record of cash-desk documents. markChanged marks a document as changed now
 * (Dok.Zmiana), so exports by change time pick it up.
 */
class CashDeskStore {

    static void markChanged(DbConnection conn, int docId, boolean autoCommit) throws DbException {
        DbQuery.execute(conn, "update Dok set Zmiana = getdate() where DokId = :dokid", DbQuery.singleParam("dokid", docId), "", autoCommit);
    }

    // ===== B.1 connection, B.2 POS session (server) =====

    // ===== B.3 dictionary reads, B.5 date-ranged document reads (master) =====

    // ===== B.4 document sends (docs) =====

    /**
     * The importer of the session's sales documents, made for the session's write mode on the
     * first one.
     */
    private ReceiptImporter receiptImporter = null;

    /**
     * Log of the receipt import and the customer writer (to the program's console log).
     */
    private final AppLogger importLogger = new AppLogger("CashDeskStore");

    /**
     * A receipt: booked by the importer of the session's write mode (its reply comes back).
     */
    DataNode sendReceipt(DataNode params) throws DbException {
        try {
            return this.receiptImporter().importReceipt(params, this.dbSession());
        }
        catch (ImportException ex) {
            throw new DbException("Import paragonu: " + ex.getMessage(), ex);
        }
    }

    /**
     * A receipt paying bills: booked by the session's importer and kept as sent.
     */
    void clearTemporaryData(DataNode params) throws DbException {
        try {
            this.receiptImporter().importBillPayment(params, this.dbSession());
        }
        catch (ImportException ex) {
            throw new DbException("Import paragonu z rachunkami: " + ex.getMessage(), ex);
        }
        this.storePosDocument("sendReceiptBill", params);
    }

    /**
     * The daily fiscal report: booked into the register's takings and kept as sent.
     */
    DataNode getInventory(DataNode params) throws DbException {
        try {
            this.receiptImporter().importVatReport(params, this.dbSession());
        }
        catch (ImportException ex) {
            throw new DbException("Import raportu fiskalnego: " + ex.getMessage(), ex);
        }
        return this.storePosDocument("sendDailyFiscalReport", params);
    }

    /**
     * A customer (with attributes, accounts and cards, consents, plates): written by
     * CustomerExporter; the reply holds the stored ids.
     */
    DataNode getTotals(DataNode params) throws DbException {
        return new CustomerExporter(params, this.dbSession(), this.importLogger).exportCustomer();
    }

    /**
     * Deletes the fiscal report e-copies of the session's register with the given DocNumber.
     */
    DataNode getCustomerInfo(DataNode params) throws DbException {
        ArrayList query = DbQuery.singleParam("kasaid", this.kasaId);
        query.add(DbQuery.param("nrdok", DataReader.readStringOrDefault(params, "DocNumber", null)));
        DbQuery.execute(this.getConnection(), "delete from DokPos where Typ = 'sendEKopiaRaportuFiskalnego' and KasaId = :kasaid and NrDok = :nrdok", query, "", this.autoCommit);
        return new DataMap();
    }

    /**
     * Whether a lot clearing (sendLotClear) of the session's register has been received.
     */
    DataNode exportData(DataNode params) throws DbException {
        DataMap reply = new DataMap();
        reply.put("IsInventoryLotCleared", DbQuery.queryOne(this.getConnection(), "select DokPosId from DokPos where Typ = 'sendLotClear' and KasaId = :kasaid",
                DbQuery.singleParam("kasaid", this.kasaId), null, this.autoCommit) != null);
        return reply;
    }

    /**
     * The POS has sent all its documents; with clean set, the session's importer starts anew on the
     * next document.
     */
    void cleanUp(Object clean) throws DbException {
        DataMap params = new DataMap();
        params.put("clean", clean);
        this.storePosDocument("signalPosPremiumExportCompleted", params);
        if (Boolean.TRUE.equals(clean)) {
            this.receiptImporter = null;
        }
    }

    /**
     * The stored POS database of this UUID, or null when it was unknown (it is known from now on,
     * for the session's register).
     */
    Object findPosDatabase(UUID uuid) throws DbException {
        DataNode known = DbQuery.queryOne(this.getConnection(), "select * from BazaPos where Uuid = :uuid", DbQuery.singleParam("uuid", uuid.toString()), null, this.autoCommit);
        if (known == null) {
            ArrayList params = DbQuery.singleParam("uuid", uuid.toString());
            params.add(DbQuery.param("kasaid", this.kasaId));
            DbQuery.execute(this.getConnection(), "insert into BazaPos (Uuid, KasaId, Zmiana) values (:uuid, :kasaid, getdate())", params, "", this.autoCommit);
        }
        return known;
    }

    DataNode getStockLevels(DataNode params) throws DbException {
        return this.storePosDocument("sendCorrectionFormula", params);
    }

    DataNode getPriceInfo(DataNode params) throws DbException {
        return this.storePosDocument("sendEKopiaRaportuFiskalnego", params);
    }

    DataNode getPayments(DataNode params) throws DbException {
        return this.storePosDocument("sendFormula", params);
    }

    DataNode getStockMoves(DataNode params) throws DbException {
        return this.storePosDocument("sendDomesticRelease", params);
    }

    DataMap getReportSummary(DataNode params) throws DbException {
        return this.storePosDocument("sendExternalRelease", params);
    }

    DataNode getSalesSummary(DataNode params) throws DbException {
        return this.storePosDocument("sendInvoice", params);
    }

    DataNode fetchRecords(DataNode params) throws DbException {
        return this.storePosDocument("sendReceiptRefund", params);
    }

    DataNode getCounters(DataNode params) throws DbException {
        return this.storePosDocument("sendShiftClearingDoc", params);
    }

    DataNode getSummary(DataNode params) throws DbException {
        return this.storePosDocument("sendPartClearingDoc", params);
    }

    DataNode getBalances(DataNode params) throws DbException {
        return this.storePosDocument("sendProduct", params);
    }

    DataNode getStockLevels2(DataNode params) throws DbException {
        return this.storePosDocument("sendOperator", params);
    }

    DataNode getDocumentHeaders(DataNode params) throws DbException {
        return this.storePosDocument("sendExternalDelivery", params);
    }

    DataNode getDocumentLines(DataNode params) throws DbException {
        return this.storePosDocument("sendInternalDelivery", params);
    }

    DataNode getPriceLists(DataNode params) throws DbException {
        return this.storePosDocument("sendInternalDeliveryCorrection", params);
    }

    DataNode getRebates(DataNode params) throws DbException {
        return this.storePosDocument("sendExternalDeliveryCorrection", params);
    }

    DataNode getInventory2(DataNode params) throws DbException {
        return this.storePosDocument("sendWaste", params);
    }

    DataNode getCustomers(DataNode params) throws DbException {
        return this.storePosDocument("sendInventory", params);
    }

    DataNode getSuppliers(DataNode params) throws DbException {
        return this.storePosDocument("sendZamowienieZewnetrzne", params);
    }

    DataNode sendReceiptRefundInvoice(DataNode params) throws DbException {
        return this.storePosDocument("sendReceiptRefundInvoice", params);
    }

    DataNode sendSupplierReturn(DataNode params) throws DbException {
        return this.storePosDocument("sendZwrotDoDostawcy", params);
    }

    DataNode sendMarkdownGoodsTransfer(DataNode params) throws DbException {
        return this.storePosDocument("sendPrzesuniecieTowarowPrzecenionych", params);
    }

    DataNode sendRcpEvent(DataNode params) throws DbException {
        return this.storePosDocument("rcpEventSend", params);
    }

    DataNode executeQuery(DataNode params) throws DbException {
        return this.storePosDocument("sendReclamation", params);
    }

    DataNode readData(DataNode params) throws DbException {
        return this.storePosDocument("sendInternalIssue", params);
    }

    DataNode writeData(DataNode params) throws DbException {
        return this.storePosDocument("sendFifo", params);
    }

    DataNode deleteData(DataNode params) throws DbException {
        return this.storePosDocument("sendObrotOpakowaniami", params);
    }

    DataNode updateData(DataNode params) throws DbException {
        return this.storePosDocument("sendExternalIssue", params);
    }

    DataNode insertData(DataNode params) throws DbException {
        return this.storePosDocument("sendMonitoringValChange", params);
    }

    DataNode transferData(DataNode params) throws DbException {
        return this.storePosDocument("sendLotClear", params);
    }

    DataNode importData(DataNode params) throws DbException {
        return this.storePosDocument("sendMonitoringOperation", params);
    }

    DataNode synchronizeData(DataNode params) throws DbException {
        return this.storePosDocument("sendLotStore", params);
    }

    DataNode readDocuments(DataNode params) throws DbException {
        return this.storePosDocument("sendZamowienieWewnetrzne", params);
    }

    void clearCacheData(DataNode params) throws DbException {
        this.storePosDocument("sendStanStacji", params);
    }

    void resetState(DataNode params) throws DbException {
        this.storePosDocument("sendServiceReceipt", params);
    }

    void flushBuffers(DataNode params) throws DbException {
        this.storePosDocument("sendVignetteDoc", params);
    }

    void updateIndex(DataNode params) throws DbException {
        this.storePosDocument("mmBlockDocumentToEdit", params);
    }

    void saveData(DataNode params) throws DbException {
        this.storePosDocument("sendMonitoringTypeDef", params);
    }

    /**
     * Keeps a document as the POS sent it (DokPos: the function it came with, the session's
     * register, its DocNumber if any, its Params as JSON); the reply holds its id.
     */
    private DataMap storePosDocument(String type, DataNode params) throws DbException {
        ArrayList query = DbQuery.singleParam("kasaid", this.kasaId);
        query.add(DbQuery.param("typ", type));
        query.add(DbQuery.param("nrdok", DataReader.readStringOrDefault(params, "DocNumber", null)));
        query.add(DbQuery.param("dane", JsonUtils.toJson(params)));
        DataMap reply = new DataMap();
        reply.put("DokPosId", DbQuery.execute(this.getConnection(), "insert into DokPos (KasaId, Typ, NrDok, Dane, Zmiana) values (:kasaid, :typ, :nrdok, :dane, getdate())",
                query, this.getConnection().getGeneratedKeysClause(), this.autoCommit));
        return reply;
    }

    private ReceiptImporter receiptImporter() {
        if (this.receiptImporter == null) {
            // receipts marked as updated are checked against the stored ones; rules are not numbered
            this.receiptImporter = ImportFactory.createForType(this.writeMode, this.getPosId(), new DocumentSettings(true, false), this.importLogger);
        }
        return this.receiptImporter;
    }

    /**
     * Connections of their own for the import and the customer writer, which close them.
     */
    private DbSession dbSession() {
        return new DbSession(this.config, this.section);
    }

    // TEMPORARY (docs): stand-ins for the members of section B.1/B.2 (server) until it is merged
    private ConfigStore config;
    private String section;
    private DbConnection connection = null;
    boolean autoCommit = true;
    private Integer kasaId = null;
    private int posNr = 0;
    DocumentWriteMode writeMode = DocumentWriteMode.Online;
    CashDeskStore(ConfigStore config, String section) {
        this.config = config;
        this.section = section;
    }
    DbConnection getConnection() {
        if (this.connection == null) {
            this.connection = DbConnection.open(this.config, this.section);
        }
        return this.connection;
    }
    int getPosId() {
        return this.posNr;
    }
    void disconnect() {
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }
    void startSession(int posNr, DocumentWriteMode mode) {
        this.posNr = posNr;
        this.kasaId = DbQuery.queryRequired(getConnection(), "select KasaId from Kasa where Numer = :numer", DbQuery.singleParam("numer", posNr), null, "Nie znaleziono kasy nr " + posNr, this.autoCommit).getInteger("KasaId");
        this.writeMode = mode;
    }
    // END TEMPORARY


    // ===== B.7 clPos account store, B.8 clPos data sync (clpos) =====

    // ===== B.6 stock and counters, utilities (counters) =====
}
