package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import pl.com.galnolix.pos72db.DocumentType;

/**
 * The store's record of cash-desk documents. markChanged marks a document as changed now
 * (Dok.Zmiana), so exports by change time pick it up.
 */
class CashDeskStore {

    static void markChanged(DbConnection conn, int docId, boolean autoCommit) throws DbException {
        DbQuery.execute(conn, "update Dok set Zmiana = getdate() where DokId = :dokid", DbQuery.singleParam("dokid", docId), "", autoCommit);
    }

    // ===== B.1 connection, B.2 POS session (server) =====

    /**
     * Format of the Pos7_* timestamps among a register's config values.
     */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String SESSION_MODULE = "PcPos7";

    private final ConfigStore config;

    private final String section;

    DbConnection connection = null;

    /**
     * While false, work is committed only by commitSession(); while true, each statement commits.
     */
    boolean autoCommit = true;

    private boolean errorState = false;

    /**
     * The session: its register's number and KasaId and what the POS told at its start.
     */
    int posNr = 0;

    Integer kasaId = null;

    String applicationType = "";

    DocumentWriteMode writeMode = DocumentWriteMode.Online;

    boolean invoiceIndependent = false;

    boolean paymentInOutIndependent = false;

    String logPrefix = "";

    AppVersion appVersion = null;

    /**
     * The store database of the given config section (keys Host, Port, Database, User, Password);
     * nothing is opened yet.
     */
    CashDeskStore(ConfigStore config, String section) {
        this.config = config;
        this.section = section;
    }

    CashDeskStore copy() {
        return new CashDeskStore(this.config, this.section);
    }

    /**
     * The open connection; connects first when there is none.
     */
    DbConnection getConnection() {
        connect();
        return this.connection;
    }

    void connect() throws DbException {
        if (this.connection == null) {
            this.connection = DbConnection.open(this.config, this.section);
        }
    }

    /**
     * Closes the connection; work not committed is dropped.
     */
    void disconnect() {
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }

    boolean isConnected() {
        return this.connection != null;
    }

    void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    boolean testConnection() {
        try {
            return DbQuery.queryOne(getConnection(), "select getdate() as Teraz", DbQuery.defaultOptions(), null, this.autoCommit) != null;
        }
        catch (DbException ex) {
            return false;
        }
    }

    /**
     * Connects to another database (a cloud-POS account's store) through the given JDBC driver.
     */
    void openConnection(String driverClass, String user, String jdbcUrl, String password) throws DbException {
        try {
            Class.forName(driverClass);
            Connection jdbc = DriverManager.getConnection(jdbcUrl, user, password);
            disconnect();
            this.connection = new DbConnection(jdbc, jdbcUrl.startsWith("jdbc:postgresql:") ? DbType.POSTGRESQL : DbType.MS_SQL_SERVER);
        }
        catch (ClassNotFoundException ex) {
            throw new DbException("Brak sterownika bazy danych: " + driverClass, ex);
        }
        catch (SQLException ex) {
            throw new DbException("Błąd połączenia z bazą danych: " + ex.getMessage(), ex);
        }
    }

    boolean isOpen() {
        return isConnected();
    }

    void open() {
        connect();
    }

    void close() {
        disconnect();
    }

    void commitSession() throws DbCommitException {
        if (this.connection != null) {
            this.connection.commit();
        }
    }

    void releaseSession() {
        disconnect();
    }

    /**
     * A new session starts on a fresh connection with no error recorded.
     */
    void resetSession() {
        disconnect();
        connect();
        this.errorState = false;
        this.posNr = 0;
        this.kasaId = null;
    }

    /**
     * Starts the session of register number posNr, which must be in the Kasa table.
     */
    void startSession(int posNr, String applicationType, DocumentWriteMode mode, boolean invoiceIndependent, String logPrefix, AppVersion version, boolean paymentInOutIndependent) throws DbException {
        DataNode kasa = DbQuery.queryRequired(getConnection(), "select KasaId from Kasa where Numer = :numer",
                DbQuery.singleParam("numer", posNr), null, "Nie znaleziono kasy nr " + posNr, this.autoCommit);
        this.posNr = posNr;
        this.kasaId = kasa.getInteger("KasaId");
        this.applicationType = applicationType;
        this.writeMode = mode;
        this.invoiceIndependent = invoiceIndependent;
        this.logPrefix = logPrefix;
        this.appVersion = version;
        this.paymentInOutIndependent = paymentInOutIndependent;
    }

    /**
     * The session dictionary: the register's row and the store's system parameters for the POS.
     */
    DataNode getSessionParams() throws DbException {
        DataMap params = JsonUtils.toDataMap(DbQuery.queryRequired(getConnection(), "select KasaId as \"KasaId\", Numer as \"Numer\", MagId as \"MagId\", Stanowisko as \"Stanowisko\", Nazwa as \"Nazwa\" from Kasa where KasaId = :kasaid",
                DbQuery.singleParam("kasaid", this.kasaId), null, "Nie znaleziono kasy nr " + this.posNr, this.autoCommit));
        for (DataNode row : DbRows.list(getConnection(), "select Klucz, Wartosc from ParamSystemowy where Modul = :modul", DbQuery.singleParam("modul", SESSION_MODULE), this.autoCommit)) {
            params.put(row.getString("Klucz"), row.getString("Wartosc"));
        }
        return params;
    }

    void initSessionData() {
        this.errorState = false;
    }

    void registerApplication(String applicationType, int[] version) throws DbException {
        StringBuilder text = new StringBuilder();
        for (int part : version) {
            text.append(text.length() > 0 ? "." : "").append(part);
        }
        setConfigValue("Pos7_TypAplikacji", applicationType);
        setConfigValue("Pos7_NumerWersji", text.toString());
    }

    /**
     * The identity of the store database, given when the database was made; null without one.
     */
    UUID getDbUuid() throws DbException {
        String uuid = getSystemParam("DbUuid");
        return uuid == null ? null : UUID.fromString(uuid);
    }

    boolean isLotControlSupported() {
        return isSystemFlag("IsLotControlSupported");
    }

    boolean isInventoryDefaultTypeFull() {
        return isSystemFlag("IsInventoryDefaultTypeFull");
    }

    boolean getInternalReturnDocumentOnPurchasePrice() {
        return isSystemFlag("InternalReturnDocumentOnPurchasePrice");
    }

    boolean isPriceFifoInThePriceStore() {
        return isSystemFlag("IsPriceFifoInThePriceStore");
    }

    boolean isPclPeriodicityRuleSupported() {
        return isSystemFlag("IsPCLPeriodicityRuleSupported");
    }

    boolean isAllocateProductGroupOnPos() {
        return isSystemFlag("GetInfoAllocateProductGroupOnPos");
    }

    int getImportMMDocumentsBeforeDay() {
        String value = getSystemParam("ImportMMDocumentsBeforeDay");
        return value == null ? 0 : Integer.parseInt(value);
    }

    String getPcLoyaltyResourcesUrl() {
        String value = getSystemParam("PcLoyaltyResourcesUrl");
        return value == null ? "" : value;
    }

    /**
     * The store has active discount rules.
     */
    boolean hasDiscountRules() {
        return DbQuery.queryOne(getConnection(), "select RegulaId from Regula where Aktywna = 1", DbQuery.defaultOptions(), null, this.autoCommit) != null;
    }

    /**
     * Parameters of invoices issued for receipts (system parameters of module FakturaDoPar).
     */
    DataNode getInvoiceForReceiptInfo() {
        DataMap info = new DataMap();
        for (DataNode row : DbRows.list(getConnection(), "select Klucz, Wartosc from ParamSystemowy where Modul = 'FakturaDoPar'", DbQuery.defaultOptions(), this.autoCommit)) {
            info.put(row.getString("Klucz"), row.getString("Wartosc"));
        }
        return info;
    }

    /**
     * Stamps the end of the session's lot control among the register's config values.
     */
    void finishLotControl() throws DbException {
        setConfigValue("Pos7_KoniecKontroliPartii", DateTimeFactory.now().format(DATE_FORMAT));
    }

    int getPosId() {
        return this.posNr;
    }

    void setErrorState(boolean errorState) {
        this.errorState = errorState;
    }

    boolean hasSessionError() {
        return this.errorState;
    }

    void saveLastCommunicationSuccess() throws DbException {
        setConfigValue("Pos7_OstatniaPrawidlowaKomunikacja", DateTimeFactory.now().format(DATE_FORMAT));
    }

    void saveLastCommunicationError() throws DbException {
        setConfigValue("Pos7_OstatniBladKomunikacji", DateTimeFactory.now().format(DATE_FORMAT));
    }

    /**
     * The session register's config values of the given keys; keys without a value are left out.
     */
    HashMap<String, String> getConfigValues(String[] keys) throws DbException {
        HashMap<String, String> values = new HashMap<String, String>();
        for (String key : keys) {
            ArrayList params = DbQuery.singleParam("kasaid", this.kasaId);
            params.add(DbQuery.param("nazwa", key));
            DataNode row = DbQuery.queryOne(getConnection(), "select Wartosc from KasaKonfig where KasaId = :kasaid and Nazwa = :nazwa", params, null, this.autoCommit);
            if (row != null) {
                values.put(key, row.getString("Wartosc"));
            }
        }
        return values;
    }

    ChangeDate getCurrentTime() throws DbException {
        return DateTimeFactory.of(DbQuery.queryOne(getConnection(), "select getdate() as Teraz", DbQuery.defaultOptions(), null, this.autoCommit).getDate("Teraz"));
    }

    /**
     * Committed at once, so that no session holds its register's config values locked.
     */
    private void setConfigValue(String key, String value) throws DbException {
        ArrayList params = DbQuery.singleParam("kasaid", this.kasaId);
        params.add(DbQuery.param("nazwa", key));
        params.add(DbQuery.param("wartosc", value));
        DbQuery.execute(getConnection(), "delete from KasaKonfig where KasaId = :kasaid and Nazwa = :nazwa", params, "", false);
        DbQuery.execute(getConnection(), "insert into KasaKonfig (KasaId, Nazwa, Wartosc) values (:kasaid, :nazwa, :wartosc)", params, "", true);
    }

    private String getSystemParam(String key) {
        ArrayList params = DbQuery.singleParam("modul", SESSION_MODULE);
        params.add(DbQuery.param("klucz", key));
        DataNode row = DbQuery.queryOne(getConnection(), "select Wartosc from ParamSystemowy where Modul = :modul and Klucz = :klucz", params, null, this.autoCommit);
        return row == null ? null : row.getString("Wartosc");
    }

    private boolean isSystemFlag(String key) {
        String value = getSystemParam(key);
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    // ===== B.3 dictionary reads, B.5 date-ranged document reads (master) =====

    // ===== B.4 document sends (docs) =====

    // ===== B.7 clPos account store, B.8 clPos data sync (clpos) =====

    // ===== B.6 stock and counters, utilities (counters) =====

    // ===== TEMP STUBS (srv): removed as the owners' members land =====

    void changeStock(int towId, DecimalValue quantity, boolean isIncome, DecimalValue purchasePrice) {
        throw new UnsupportedOperationException("TODO");
    }

    void cleanUp(Object value) {
        throw new UnsupportedOperationException("TODO");
    }

    void clearCacheData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    void clearTemporaryData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    PosIdRef createKasa(int number, String applicationType) {
        throw new UnsupportedOperationException("TODO");
    }

    void decreaseStock(int towId, DecimalValue quantity) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode deleteData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode executeQuery(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode exportData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode fetchArticleData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode fetchCashierData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode fetchClientData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode fetchDiscountData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode fetchPaymentData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode fetchReceiptData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode fetchRecords(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode fetchReportData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode fetchSalesData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode fetchStockData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode fetchTaxData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode findByBarcode(String barcode) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode findByLastName(ChangeDate since, String lastName) {
        throw new UnsupportedOperationException("TODO");
    }

    Object findPosDatabase(UUID uuid) {
        throw new UnsupportedOperationException("TODO");
    }

    ArrayList<PosIdRef> findPosIdRefs(int number, String identifier) {
        throw new UnsupportedOperationException("TODO");
    }

    void finishExchangeSession() {
        throw new UnsupportedOperationException("TODO");
    }

    void flushBuffers(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getAdjustmentsOnDate(DateValue date, int magId, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getAllRecords() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getAllShops() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getAllStocks() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getBalances(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getCardPaymentsOnDate(DateValue date, int magId, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getCashRegisterInfo(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getCashiersChangedSince(ChangeDate since) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getChangesSince(ChangeDate since, int lastKontrId, int lastZgId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getCounters(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataArray getCountries() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getCustomerInfo(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getCustomers(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getDiscountsChangedSince(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getDocument(int dokId) {
        throw new UnsupportedOperationException("TODO");
    }

    int getDocumentCounter(DocumentType docType, int extType) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getDocumentHeaders(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getDocumentLines(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getDocumentsByImportTime(ChangeDate importTime) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getDocumentsChangedSince(ChangeDate since) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getImportedDocuments(ChangeDate importTime) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getInventory(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getInventory2(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getItemsChangedSince(ChangeDate since) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getKasaTransactions(ChangeDate start, ChangeDate stop, Integer type, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getOrdersOnDate(DateValue date, int magId, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getOrdersSince(DateValue from, DateValue lastStop, int magId, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getPayments(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getPaymentsChangedSince(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getPaymentsOnDate(DateValue date, int magId, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getPcmParameters(ArrayList<PcmParameter> parameters) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getPosInfo() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getPriceInfo(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getPriceLists(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    String[] getProvinces() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getPurchasesOnDate(DateValue date, int magId, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getPurchasesSince(DateValue from, DateValue lastStop, int magId, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getRebates(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    HashMap<String, String> getReceiptFooter(Integer kasaId, ArrayList<String> names) {
        throw new UnsupportedOperationException("TODO");
    }

    DataMap getReportSummary(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getReturnsOnDate(DateValue date, int magId, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getReturnsSince(DateValue from, DateValue lastStop, int shopNr, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getSalesByShop(DateValue from, DateValue lastStop, int shopNr, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getSalesOnDate(DateValue date, int magId, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getSalesSince(DateValue from, DateValue lastStop, int magId, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getSalesSummary(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getSalesSummary2(DateValue date, int shopNr, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getServerInfo() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getShopInfo(Integer shopNr) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getStockLevels(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getStockLevels2(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getStockMoves(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DecimalValue getStockQuantity(int towId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getSummary(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getSuppliers(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getTaxesChangedSince(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getTotals(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode getTowRecords(ChangeDate startTime, int lastTowId, Integer magId, boolean skipAsortAssignment) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getTransfersOnDate(DateValue date, int magId, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor getWriteOffsOnDate(DateValue date, int magId, int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode importData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    void increaseStock(int towId, DecimalValue quantity) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode insertData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    boolean isDatabaseEmpty() {
        throw new UnsupportedOperationException("TODO");
    }

    boolean isQuantityAvailable(int towId, DecimalValue quantity) {
        throw new UnsupportedOperationException("TODO");
    }

    boolean isQuantityAvailableAllowingNegative(int towId, DecimalValue quantity, boolean negativeQuantityAllowed) {
        throw new UnsupportedOperationException("TODO");
    }

    boolean isTransmissionStopped(Integer kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    int nextDocumentCounter(DocumentType docType, int extType) {
        throw new UnsupportedOperationException("TODO");
    }

    DataArray openDocument(DateValue from, DateValue lastStop, int magId, int kasaId, int dokId, boolean importOrders) {
        throw new UnsupportedOperationException("TODO");
    }

    DataArray openInternalOrder(DateValue from, DateValue lastStop, int magId, int kasaId, int dokId, boolean fromShop) {
        throw new UnsupportedOperationException("TODO");
    }

    DbCursor openKasaCursor(boolean autoCommit) {
        throw new UnsupportedOperationException("TODO");
    }

    DataArray openPositionDocument(int dokId, int fromPosition, boolean withLots) {
        throw new UnsupportedOperationException("TODO");
    }

    void prepareExchange(int kasaId, boolean transmissionStopped) {
        throw new UnsupportedOperationException("TODO");
    }

    void prepareExchangeSession(Integer kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readAirportData(StationType type, ChangeDate lastUpdate, boolean onlyActive) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readAllCustomerTypes(ChangeDate startTime, boolean readAllCustomerType) {
        throw new UnsupportedOperationException("TODO");
    }

    boolean readAllDocsOneCommentList() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readAsortAll() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readBalances() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readBarcodeFormats() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readByLastDate(ChangeDate lastDate) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readByStartTime(ChangeDate startTime) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readCashOut(Integer operatorId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataArray readCategories(ChangeDate lastUpdate) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readCommentsForInternalDeliveryCorrection() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readCommentsForInvoiceForReceipt() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readConfiguration(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readCounters() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readCustomerChanges(ChangeDate startTime, int lastKontrId, boolean readAll) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    ValueHolder readDataExchangeObject(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readDictionary() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readDictionaryData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readDiscountLevels() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readDiscountLoyaltyRules() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readDocCodes(int posDocCode, int pcmDocCode, boolean allDocsOneCommentList) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readDocNumberFormats() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readDocuments(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readDocuments(String docNumber) {
        throw new UnsupportedOperationException("TODO");
    }

    DataArray readFormats() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readGastroSet(int gastroSetId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readKontrahentsSince(ChangeDate startTime, int lastKontrId, boolean readAllCustomerType) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readLoyaltyPointsRules() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readOpenPassword(boolean hasloOtwarte) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readParamGroup(String paramGroup) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readPricePlanProducts(ChangeDate startTime, boolean onlyActive, int lastHarmId) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readPrinters() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readProductGroups() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readProductsByAsort(ChangeDate startTime, int lastTowId, boolean skipAsortAssignment) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readProductsByTime(ChangeDate startTime, String[] extIds, boolean readOnlyMPlatform, boolean importRuleSkipShop) {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readProductsToDeleteByAsort(int asortId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readReceipt(Integer shopNumber, Integer posNumber, Integer kasaNumber, ChangeDate date, boolean readFromKK, Integer askingShop, Integer dokId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readRecords() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readRegistry() {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode readStatus() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readUnitNames() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readVatRates() {
        throw new UnsupportedOperationException("TODO");
    }

    Cursor readWebDiscountLoyaltyRules(ChangeDate lastUpdate) {
        throw new UnsupportedOperationException("TODO");
    }

    void registerKasa(int kasaId, String identifier, String details, boolean autoCommit) {
        throw new UnsupportedOperationException("TODO");
    }

    void resetState(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    void saveConfigData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    void saveData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    void saveReceiptData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    void saveSalesData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode sendMarkdownGoodsTransfer(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode sendRcpEvent(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode sendReceipt(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode sendReceiptRefundInvoice(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode sendSupplierReturn(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode synchronizeData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode transferData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    void unregisterPos(int kasaId) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode updateData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    void updateIndex(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }

    DataNode writeData(DataNode params) {
        throw new UnsupportedOperationException("TODO");
    }
}
