package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import pl.com.galnolix.pos72db.DocumentType;

/**
 * The function server's data service over one store database: the POS session, the master-data
 * and document reads, the documents a POS sends, cloud-POS registers and sync, counters and stock.
 * One copy serves one client session. markChanged marks a document as changed now (Dok.Zmiana),
 * so exports by change time pick it up.
 */
class CashDeskStore {

    static void markChanged(DbConnection conn, int docId, boolean autoCommit) throws DbException {
        DbQuery.execute(conn, "update Dok set Zmiana = getdate() where DokId = :dokid", DbQuery.singleParam("dokid", docId), "", autoCommit);
    }

    // ===== connection, POS session =====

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
        CashDeskStore copy = new CashDeskStore(this.config, this.section);
        copy.importLogger = this.importLogger;
        return copy;
    }

    /**
     * The open connection; connects first when there is none.
     */
    DbConnection getConnection() {
        connect();
        return this.connection;
    }

    /**
     * The account database openConnection pointed this copy at (driver, user, URL, password): a
     * reconnect goes back to it, not to the config's database.
     */
    private String[] accountDatabase = null;

    void connect() throws DbException {
        if (this.connection == null) {
            if (this.accountDatabase != null) {
                openConnection(this.accountDatabase[0], this.accountDatabase[1], this.accountDatabase[2], this.accountDatabase[3]);
            }
            else {
                this.connection = DbConnection.open(this.config, this.section);
            }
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
            this.accountDatabase = new String[] {driverClass, user, jdbcUrl, password};
        }
        catch (ClassNotFoundException ex) {
            throw new DbException("Brak sterownika bazy danych: " + driverClass, ex);
        }
        catch (SQLException ex) {
            throw new DbException("Błąd połączenia z bazą danych: " + ex.getMessage(), ex);
        }
    }

    void commitSession() throws DbCommitException {
        if (this.connection != null) {
            this.connection.commit();
        }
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
        DataNode row = DbQuery.queryOne(getConnection(), "select Wartosc from ParamSystemowy where Modul = 'BazaDanych' and Klucz = 'Uuid'",
                DbQuery.defaultOptions(), null, this.autoCommit);
        return row == null ? null : UUID.fromString(row.getString("Wartosc"));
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

    // ===== master-data reads, date-ranged document reads =====

    /** Document types (Dok.TypDok) the POS reads. */
    static final int DOC_PURCHASE = 1;
    static final int DOC_SALE = 2;
    static final int DOC_ADJUSTMENT = 3;
    static final int DOC_WRITE_OFF = 4;
    static final int DOC_RETURN = 5;
    static final int DOC_TRANSFER = 6;
    static final int DOC_CARD_PAYMENT = 16;
    static final int DOC_RECEIPT = 21;
    static final int DOC_PAYMENT = 24;
    static final int DOC_CASH_OUT = 25;
    static final int DOC_ORDER = 49;
    static final int DOC_INTERNAL_ORDER = 50;
    static final int DOC_SUPPLIER_ORDER = 51;

    /** Rows of one page of the paged reads. */
    static final int PAGE_SIZE = 500;

    /** Customers and products are known to the POS by their ids as text. */
    private static final ExternalIdMapper ID_MAPPER = new ExternalIdMapper() {
        @Override
        public String getCustomerExternalId(int customerId) {
            return Integer.toString(customerId);
        }

        @Override
        public String getProductExternalId(int productId) {
            return Integer.toString(productId);
        }
    };


    private Cursor rows(String sql, List params) {
        return JsonUtils.toCursor(DbRows.list(getConnection(), sql, params, false));
    }

    private JsonArray array(String sql, List params) {
        JsonArray rows = new JsonArray(ParamType.STRUCT);
        DbRows.list(getConnection(), sql, params, false).forEach(rows::add);
        return rows;
    }

    private DataMap node(String name, Object value) {
        DataMap node = new DataMap();
        node.put(name, value);
        return node;
    }

    private static ArrayList params(Object... namesAndValues) {
        ArrayList params = DbQuery.newParams();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(DbQuery.param((String) namesAndValues[i], namesAndValues[i + 1]));
        }
        return params;
    }

    // ----- products

    /**
     * The POS product feed: one 67-slot record (ProductRecordMapper) per product chosen by the
     * condition, with its additional codes; magId gives the shop's status, prices and allotment.
     */
    private Cursor productRecords(String where, ArrayList params, Integer magId, boolean allottedOnly) {
        params.add(DbQuery.param("magid", magId));
        DbCursor source = DbQuery.query(getConnection(), "select T.TowId as Towid, T.AsId as Asid, T.JMId as JMid, T.Nazwa, T.Skrot, T.Kod, T.TypTowaru, "
                + "T.Indeks1, T.Indeks2, T.CenaDet, T.CenaHurt, T.CenaNoc, T.CenaDod, T.CenaOtwarta, T.PoziomCen, T.PrefPlu, T.Stawka, T.Aktywny, T.Akcyzowy, "
                + "T.Zmiana, T.Opis1, T.Opis2, T.Opis3, T.Opis4, T.CKU, T.Producent, T.CenaEw, coalesce(T.Rezerwa2, '') as Rezerwa2, T.SledzPartii, "
                + "coalesce(T.IleWCalosci, 0) as IleWCalosci, coalesce(T.IleWZgrzewce, 0) as IleWZgrzewce, T.NrDrukarki as nrDrukarki, T.ObslugaPartii, "
                + "T.Przeznaczenie, T.UkrycNaKasie, T.MinCenaSp, T.KatId, T.StatusZam, T.ArtId, T.GrupaGTU, A.Nazwa as AsortNazwa, "
                + "case when TD.TowId is null then 0 else 1 end as tandem, TD.OpakId as opakid, TD.IleWOpak, "
                + "case when exists (select 1 from PrzydzialAsort PA where PA.AsId = T.AsId and PA.MagId = :magid) then 1 else 0 end as Przydzial, "
                + "K.Kod as koddod, K.Skrot as skrotdod, K.PoziomCen as poziomcendod, K.IleWKodzie as ilewkodziedod "
                + "from Towar T left join Asort A on (A.AsId = T.AsId) left join Tandem TD on (TD.TowId = T.TowId) left join KodDod K on (K.TowId = T.TowId) "
                + "where " + where + " order by T.TowId, K.Kod", params, null, false);
        return new GroupedRecordCursor(source, new ProductRecordMapper(getConnection(), true, magId == null ? 0 : magId.intValue(), magId != null,
                allottedOnly, false));
    }

    /**
     * Products changed since the time, only the listed ones (TowId as text) when ids are given,
     * only those of M/platform rules (in a shop, unless the rules' shops are skipped) when asked.
     */
    Cursor readProductsByTime(ChangeDate startTime, String[] ids, boolean readOnlyMPlatform, boolean importRuleSkipShop) {
        ArrayList params = params("start", startTime, "skipshop", importRuleSkipShop ? 1 : 0);
        StringBuilder where = new StringBuilder("T.Zmiana >= :start");
        for (int i = 0; i < ids.length; i++) {
            params.add(DbQuery.param("id" + i, Integer.valueOf(ids[i])));
            where.append(i == 0 ? " and T.TowId in (:id0" : ", :id" + i).append(i == ids.length - 1 ? ")" : "");
        }
        if (readOnlyMPlatform) {
            where.append(" and T.Kod in (select RK.Kod from RegulaKod RK join Regula R on (R.RegulaId = RK.RegulaId) where R.Typ between 5000 and 5004 "
                    + "and (:skipshop = 1 or exists (select 1 from RegulaSklep RS where RS.RegulaId = R.RegulaId and RS.Aktywna = 1)))");
        }
        return productRecords(where.toString(), params, null, false);
    }

    /**
     * One page of products changed since the time after lastTowId: {Towary, LastTowId}. With a
     * shop, products of assortments not allotted to it are marked unless the allotment is skipped.
     */
    DataNode getTowRecords(ChangeDate startTime, int lastTowId, Integer magId, boolean skipAsortAssignment) {
        Cursor records = productRecords("T.TowId in (select TowId from Towar where Zmiana >= :start and TowId > :lasttowid order by TowId limit :page)",
                params("start", startTime, "lasttowid", lastTowId, "page", PAGE_SIZE), magId, magId != null && !skipAsortAssignment);
        JsonArray products = new JsonArray(ParamType.STRUCT);
        int lastId = lastTowId;
        while (records.hasNext()) {
            DataNode product = records.next();
            products.add(product);
            lastId = product.getInt("Towid");
        }
        DataMap page = node("Towary", products);
        page.put("LastTowId", lastId);
        return page;
    }

    /**
     * Product-assortment assignments (TowId, AsId) changed since the time after lastTowId, one
     * page; only of assortments allotted to some shop unless the allotment is skipped.
     */
    Cursor readProductsByAsort(ChangeDate startTime, int lastTowId, boolean skipAsortAssignment) {
        return rows("select TowId, AsId, Zmiana from Towar T where Zmiana >= :start and TowId > :lasttowid "
                + "and (:skip = 1 or exists (select 1 from PrzydzialAsort PA where PA.AsId = T.AsId)) order by TowId limit :page",
                params("start", startTime, "lasttowid", lastTowId, "skip", skipAsortAssignment ? 1 : 0, "page", PAGE_SIZE));
    }

    /** Products of an assortment, to be deleted from the POS with it. */
    Cursor readProductsToDeleteByAsort(int asortId) {
        return rows("select TowId, AsId from Towar where AsId = :asid order by TowId", params("asid", asortId));
    }

    /** Price plan entries changed since the time after lastHarmId, one page: {Harmonogram, LastHarmId}. */
    DataNode readPricePlanProducts(ChangeDate startTime, boolean onlyActive, int lastHarmId) {
        JsonArray plan = array("select * from HarmonogramCen where Zmiana >= :start and HarmId > :last and (:all = 1 or Aktywny = 1) order by HarmId limit :page",
                params("start", startTime, "last", lastHarmId, "all", onlyActive ? 0 : 1, "page", PAGE_SIZE));
        DataMap page = node("Harmonogram", plan);
        page.put("LastHarmId", plan.size() == 0 ? lastHarmId : ((DataNode) plan.get(plan.size() - 1)).getInt("HarmId"));
        return page;
    }

    Cursor readProductGroups() {
        return rows("select * from GrupaTowarow order by GrupaId", params());
    }

    DataArray readCategories(ChangeDate lastUpdate) {
        return array("select * from Kategoria where Zmiana >= :zmiana order by KatId", params("zmiana", lastUpdate));
    }

    Cursor readUnitNames() {
        return rows("select JMId, Nazwa from JM order by JMId", params());
    }

    Cursor readVatRates() {
        return rows("select * from StawkaVat order by Stawka", params());
    }

    /** Components of a gastro set: {Skladniki}. */
    DataNode readGastroSet(int gastroSetId) {
        JsonArray components = new JsonArray(ParamType.STRUCT);
        DbCursor cursor = ComponentLoader.loadComponents(gastroSetId, getConnection(), false);
        while (cursor.next()) {
            components.add(cursor.current());
        }
        cursor.close();
        return node("Skladniki", components);
    }

    /** Formula (recipe) patterns. */
    Cursor readFormulaPatterns() {
        return rows("select * from Receptura order by RecId", params());
    }

    // ----- money, payments, operators

    /** Currencies. */
    Cursor readCurrencies() {
        return rows("select * from Waluta order by WalId", params());
    }

    /** Currency rates since the date; all of them without one. */
    Cursor readCurrencyRates(ChangeDate lastDate) {
        return rows("select * from KursWaluty where cast(:data as timestamp) is null or Data >= :data order by Data, WalId", params("data", lastDate));
    }

    /** Payment forms. */
    Cursor readPaymentForms() {
        return rows("select * from FormaPlatnosci order by FormaId", params());
    }

    /** Active operators; their passwords only when open passwords are asked for. */
    Cursor readOperators(boolean hasloOtwarte) {
        return rows("select UzId, Nazwa, NrKasjera, Profil, case when :otwarte = 1 then Haslo end as Haslo from Uzytkownik where Aktywny = 1 order by UzId",
                params("otwarte", hasloOtwarte ? 1 : 0));
    }

    /** Parameters of a group (module) of system parameters, e.g. operator profiles; all without a group. */
    Cursor readParamGroup(String paramGroup) {
        return rows("select * from ParamSystemowy where :grupa = '' or Modul = :grupa order by Modul, Klucz", params("grupa", paramGroup));
    }

    /** System parameters of the module named in Params.Modul, {Klucz: Wartosc}. */
    DataNode readDictionaryData(DataNode params) {
        DataMap values = new DataMap();
        for (DataNode row : DbRows.list(getConnection(), "select Klucz, Wartosc from ParamSystemowy where Modul = :modul order by Klucz",
                params("modul", params.getString("Modul")), false)) {
            values.put(row.getString("Klucz"), row.getString("Wartosc"));
        }
        return values;
    }

    /** The asked PC-Market parameters, {name: value} ("" when not set). */
    DataNode getPcmParameters(ArrayList<PcmParameter> parameters) {
        DataMap values = new DataMap();
        for (PcmParameter parameter : parameters) {
            values.put(parameter.name(), SystemParam.read(getConnection(), parameter));
        }
        return values;
    }

    /** Parameters of the shop of the register Params.KasaId: {Parametry}. */
    DataNode readConfiguration(DataNode params) {
        return node("Parametry", array("select P.Typ, P.Nazwa, P.Wartosc from ParamSklepu P join Kasa K on (K.MagId = P.SklepId) where K.KasaId = :kasaid order by P.Typ, P.Nazwa",
                params("kasaid", params.getInt("KasaId"))));
    }

    /** The database server's time and version. */
    DataNode getServerInfo() {
        return DbQuery.queryOne(getConnection(), "select getdate() as CzasSerwera, version() as WersjaBazy", params(), null, false);
    }

    // ----- customers and loyalty

    /** Customers changed since the time; retail ones only unless all types are asked for. */
    Cursor readCustomersByTime(ChangeDate startTime, boolean allTypes) {
        return rows("select * from Kontrahent where Zmiana >= :start and (:all = 1 or Detaliczny = 1) order by KontrId",
                params("start", startTime, "all", allTypes ? 1 : 0));
    }

    /** One page of readCustomersByTime after lastKontrId: {Kontrahenci, LastKontrId}. */
    DataNode readKontrahentsSince(ChangeDate startTime, int lastKontrId, boolean allTypes) {
        JsonArray customers = array("select * from Kontrahent where Zmiana >= :start and KontrId > :last and (:all = 1 or Detaliczny = 1) order by KontrId limit :page",
                params("start", startTime, "last", lastKontrId, "all", allTypes ? 1 : 0, "page", PAGE_SIZE));
        DataMap page = node("Kontrahenci", customers);
        page.put("LastKontrId", customers.size() == 0 ? lastKontrId : ((DataNode) customers.get(customers.size() - 1)).getInt("KontrId"));
        return page;
    }

    /** One page of customer accounts changed since the time, of customers after lastKontrId; active ones only unless all: {Konta}. */
    DataNode readCustomerChanges(ChangeDate startTime, int lastKontrId, boolean allAccounts) {
        return node("Konta", array("select * from KontoKontr where Zmiana >= :start and KontrId > :last and (:all = 1 or Aktywne = 1) order by KontrId, KontoId limit :page",
                params("start", startTime, "last", lastKontrId, "all", allAccounts ? 1 : 0, "page", PAGE_SIZE)));
    }

    /** Customer card formats. */
    DataArray readFormats() {
        return array("select * from FormatKarty order by FormatId", params());
    }

    Cursor readDiscountLevels() {
        return rows("select * from PoziomRabatu order by PoziomId", params());
    }

    /** Active discount rules of the loyalty system (Regula.Typ 1). */
    Cursor readDiscountLoyaltyRules() {
        return rows("select * from Regula where Typ = 1 and Aktywna = 1 order by RegulaId", params());
    }

    /** Active points rules of the loyalty system (Regula.Typ 2). */
    Cursor readLoyaltyPointsRules() {
        return rows("select * from Regula where Typ = 2 and Aktywna = 1 order by RegulaId", params());
    }

    /** M/platform (web) rules changed since the time. */
    Cursor readWebDiscountLoyaltyRules(ChangeDate lastUpdate) {
        return rows("select * from Regula where Typ between 5000 and 5004 and Zmiana >= :zmiana order by RegulaId", params("zmiana", lastUpdate));
    }

    // ----- codes, numbers, comments

    Cursor readBarcodeFormats() {
        return rows("select * from FormatKodu order by FormatId", params());
    }

    Cursor readDocNumberFormats() {
        return rows("select * from FormatNumeru order by TypDok", params());
    }

    /** All documents share one comment list when system parameter Komentarze/JednaLista is 1. */
    boolean readAllDocsOneCommentList() {
        DataNode row = DbQuery.queryOne(getConnection(), "select Wartosc from ParamSystemowy where Modul = 'Komentarze' and Klucz = 'JednaLista'", params(), null, false);
        return row != null && "1".equals(row.getString("Wartosc"));
    }

    private DataNode comments(String list) {
        return node("Komentarze", array("select KomId, Tekst from Komentarz where Lista = :lista order by KomId", params("lista", list)));
    }

    /** Comments of a PC-Market document type (the one list when all documents share it): {Komentarze, PosDocCode}. */
    DataNode readCommentForDoc(int posDocCode, int pcmDocCode, boolean allDocsOneCommentList) {
        DataNode comments = comments(allDocsOneCommentList ? "Wszystkie" : "Dok" + pcmDocCode);
        ((DataMap) comments).put("PosDocCode", posDocCode);
        return comments;
    }

    /** Comments for pay-ins. */
    DataNode readCommentsForPayIn() {
        return comments("Wplata");
    }

    /** Comments for pay-outs. */
    DataNode readCommentsForPayOut() {
        return comments("Wyplata");
    }

    DataNode readCommentsForInvoiceForReceipt() {
        return comments("FakturaDoParagonu");
    }

    /** Comments for receipt refunds. */
    DataNode readCommentsForReceiptRefund() {
        return comments("ZwrotParagonu");
    }

    DataNode readCommentsForInternalDeliveryCorrection() {
        return comments("KorektaPrzyjeciaWewn");
    }

    /** Comments for domestic releases. */
    DataNode readCommentsForDomesticRelease() {
        return comments("WydanieKrajowe");
    }

    // ----- shop, company, registers, warehouses, banks

    /** The shop of the number; the first shop (not the head office) without one. */
    DataNode getShopInfo(Integer shopNr) {
        return DbQuery.queryOne(getConnection(), "select * from Sklep where cast(:numer as int) is null or NrSklepu = :numer order by Centrala, NrSklepu limit 1",
                params("numer", shopNr), null, false);
    }

    /** The company's data. */
    DataNode readCompanyInfo() {
        return DbQuery.queryOne(getConnection(), "select * from Firma", params(), null, false);
    }

    /** Cash registers. */
    Cursor readPos() {
        return rows("select * from Kasa order by Numer", params());
    }

    Cursor getAllShops() {
        return rows("select * from Sklep order by NrSklepu", params());
    }

    /** Shops and warehouses. */
    Cursor getAllStocks() {
        return rows("select * from Magazyn order by MagId", params());
    }

    /** Shops and warehouses: {Magazyny}. */
    DataNode readMagazyny() {
        return node("Magazyny", array("select * from Magazyn order by MagId", params()));
    }

    /** Banks changed since the time: {Banki}. */
    DataNode readBanks(ChangeDate startTime) {
        return node("Banki", array("select * from Bank where Zmiana >= :start order by BankId", params("start", startTime)));
    }

    // ----- documents

    private int shopOfRegister(int kasaId) {
        return DbQuery.queryRequired(getConnection(), "select MagId from Kasa where KasaId = :kasaid", params("kasaid", kasaId), null,
                "Brak kasy o KasaId = " + kasaId, false).getInt("MagId");
    }

    private int storeOfShop(int shopNr) {
        return DbQuery.queryRequired(getConnection(), "select MagId from Sklep where NrSklepu = :numer", params("numer", shopNr), null,
                "Brak sklepu o numerze " + shopNr, false).getInt("MagId");
    }

    /**
     * Documents of a type of the warehouse changed in [from, to) (to open when null), each header
     * followed by its items with their lots, for the register's shop.
     */
    private Cursor documents(int docType, ChangeDate from, ChangeDate to, int magId, int kasaId) {
        return new ImportedDocumentIterator(getConnection(), magId, from, to, docType, ID_MAPPER, null, shopOfRegister(kasaId), true, LotMode.NOTHING);
    }

    Cursor getSalesSince(DateValue fromDate, DateValue lastStopSession, int magId, int kasaId) {
        return documents(DOC_SALE, fromDate, lastStopSession, magId, kasaId);
    }

    Cursor getSalesOnDate(DateValue date, int magId, int kasaId) {
        return documents(DOC_SALE, date, date.plusDays(1), magId, kasaId);
    }

    Cursor getSalesByShop(DateValue fromDate, DateValue lastStopSession, int shopNr, int kasaId) {
        return documents(DOC_SALE, fromDate, lastStopSession, storeOfShop(shopNr), kasaId);
    }

    Cursor getSalesByShopOnDate(DateValue date, int shopNr, int kasaId) {
        return documents(DOC_SALE, date, date.plusDays(1), storeOfShop(shopNr), kasaId);
    }

    Cursor getReturnsSince(DateValue fromDate, DateValue lastStopSession, int shopNr, int kasaId) {
        return documents(DOC_RETURN, fromDate, lastStopSession, storeOfShop(shopNr), kasaId);
    }

    Cursor getReturnsOnDate(DateValue date, int magId, int kasaId) {
        return documents(DOC_RETURN, date, date.plusDays(1), magId, kasaId);
    }

    Cursor getPurchasesSince(DateValue fromDate, DateValue lastStopSession, int magId, int kasaId) {
        return documents(DOC_PURCHASE, fromDate, lastStopSession, magId, kasaId);
    }

    Cursor getPurchasesOnDate(DateValue date, int magId, int kasaId) {
        return documents(DOC_PURCHASE, date, date.plusDays(1), magId, kasaId);
    }

    Cursor getTransfersOnDate(DateValue date, int magId, int kasaId) {
        return documents(DOC_TRANSFER, date, date.plusDays(1), magId, kasaId);
    }

    Cursor getAdjustmentsOnDate(DateValue date, int magId, int kasaId) {
        return documents(DOC_ADJUSTMENT, date, date.plusDays(1), magId, kasaId);
    }

    Cursor getWriteOffsOnDate(DateValue date, int magId, int kasaId) {
        return documents(DOC_WRITE_OFF, date, date.plusDays(1), magId, kasaId);
    }

    Cursor getOrdersSince(DateValue fromDate, DateValue lastStopSession, int magId, int kasaId) {
        return documents(DOC_ORDER, fromDate, lastStopSession, magId, kasaId);
    }

    Cursor getOrdersOnDate(DateValue date, int magId, int kasaId) {
        return documents(DOC_ORDER, date, date.plusDays(1), magId, kasaId);
    }

    Cursor getPaymentsOnDate(DateValue date, int magId, int kasaId) {
        return documents(DOC_PAYMENT, date, date.plusDays(1), magId, kasaId);
    }

    Cursor getCardPaymentsOnDate(DateValue date, int magId, int kasaId) {
        return documents(DOC_CARD_PAYMENT, date, date.plusDays(1), magId, kasaId);
    }

    private DataArray documentHeaders(String types, DateValue fromDate, DateValue lastStopSession, Integer magId, int dokId) {
        return array("select DokId, TypDok, NrDok, Data, MagId, Netto, Podatek, Razem, Zmiana from Dok where Aktywny = 1 and TypDok in (" + types + ") "
                + "and (cast(:magid as int) is null or MagId = :magid) and DokId > :dokid and Zmiana >= :od and (cast(:do as timestamp) is null or Zmiana < :do) order by DokId",
                params("magid", magId, "dokid", dokId, "od", fromDate, "do", lastStopSession));
    }

    /**
     * Minimarket documents (deliveries and transfers; supplier orders too when asked) of the
     * warehouse after dokId changed in [from, lastStop).
     */
    DataArray openDocument(DateValue fromDate, DateValue lastStopSession, int magId, int kasaId, int dokId, boolean importOrders) {
        return documentHeaders(DOC_PURCHASE + ", " + DOC_TRANSFER + (importOrders ? ", " + DOC_SUPPLIER_ORDER : ""), fromDate, lastStopSession, magId, dokId);
    }

    /** Internal orders of the warehouse (of every shop when asked) after dokId changed in [from, lastStop). */
    DataArray openInternalOrder(DateValue fromDate, DateValue lastStopSession, int magId, int kasaId, int dokId, boolean fromAllShops) {
        return documentHeaders(Integer.toString(DOC_INTERNAL_ORDER), fromDate, lastStopSession, fromAllShops ? null : Integer.valueOf(magId), dokId);
    }

    /** Items of a document from position fromPos on, each with its lots (Partie) when asked. */
    DataArray openPositionDocument(int dokId, int fromPos, boolean withLots) {
        DataArray items = array("select P.Kolejnosc, P.TowId, T.Kod, T.Nazwa, P.IloscPlus, P.IloscMinus, P.CenaPoRab, P.CenaDet, P.Stawka from PozDok P "
                + "join Towar T on (T.TowId = P.TowId) where P.DokId = :dokid and P.Kolejnosc >= :od order by P.Kolejnosc", params("dokid", dokId, "od", fromPos));
        for (int i = 0; withLots && i < items.size(); i++) {
            DataMap item = (DataMap) items.get(i);
            item.put("Partie", array("select NrPartii, SeriaProd, IloscPrt, CenaZak, DataWazn, DataProd from Partia where DokId = :dokid and Kolejnosc = :kolejnosc "
                    + "and Znaczenie = 0 order by NrPartii", params("dokid", dokId, "kolejnosc", item.getInt("Kolejnosc"))));
        }
        return items;
    }

    /** Headers of the documents changed since the time. */
    Cursor getDocumentsByImportTime(ChangeDate importTime) {
        return rows("select DokId, TypDok, NrDok, Data, MagId, Zmiana from Dok where Zmiana >= :czas order by Zmiana, DokId", params("czas", importTime));
    }

    /** Receipts imported from the POS since the time. */
    Cursor getImportedDocuments(ChangeDate importTime) {
        return rows("select * from Paragon where DataCzas >= :czas order by DataCzas, ParId", params("czas", importTime));
    }

    /** Documents of a register of a type (any without one) dated in [start, stop). */
    Cursor getKasaTransactions(ChangeDate startTime, ChangeDate stopTime, Integer type, int kasaId) {
        return rows("select D.* from Dok D join DokKasa DK on (DK.DokId = D.DokId) where DK.KasaId = :kasaid and D.Data >= :od and D.Data < :do "
                + "and (cast(:typ as int) is null or D.TypDok = :typ) order by D.Data, D.DokId", params("kasaid", kasaId, "od", startTime, "do", stopTime, "typ", type));
    }

    private DataNode documentWithItems(DataNode header) {
        if (header == null) {
            return new DataMap();
        }
        DataMap doc = JsonUtils.toDataMap(header);
        doc.put("Pozycje", openPositionDocument(header.getInt("DokId"), 0, false));
        return doc;
    }

    /** A document with its items (Pozycje), e.g. the invoice a refund refers to; empty when there is none. */
    DataNode getDocument(int dokId) {
        return documentWithItems(DbQuery.queryOne(getConnection(), "select * from Dok where DokId = :dokid", params("dokid", dokId), null, false));
    }

    /** Documents of the number: {Dokumenty}. */
    DataNode readDocuments(String docNumber) {
        return node("Dokumenty", array("select * from Dok where NrDok = :nrdok order by DokId", params("nrdok", docNumber)));
    }

    /**
     * A receipt with its items: the one of dokId, else the one of the register (number posNumber)
     * of the shop (when given) with that receipt number on that day; empty when there is none.
     */
    DataNode readReceipt(Integer shopNumber, Integer posNumber, Integer receiptNumber, ChangeDate date, boolean readFromKK, Integer askingShopNumber, Integer dokId) {
        if (dokId != null) {
            return getDocument(dokId.intValue());
        }
        return documentWithItems(DbQuery.queryOne(getConnection(), "select D.* from Dok D join DokKasa DK on (DK.DokId = D.DokId) join Kasa K on (K.KasaId = DK.KasaId) "
                + "left join Sklep S on (S.MagId = D.MagId) where D.TypDok = :typ and K.Numer = :pos and D.NrKolejny = :nr and D.Data >= :od and D.Data < :do "
                + "and (cast(:sklep as int) is null or S.NrSklepu = :sklep)", params("typ", DOC_RECEIPT, "pos", posNumber, "nr", receiptNumber, "od", date.toDay(),
                "do", date.toDay().plusDays(1), "sklep", shopNumber), null, false));
    }

    /** The operator's latest cash-out document; empty when there is none. */
    DataNode readCashOut(Integer operatorId) {
        DataNode doc = DbQuery.queryOne(getConnection(), "select * from Dok where TypDok = :typ and UzId = :uzid order by Data desc, DokId desc limit 1",
                params("typ", DOC_CASH_OUT, "uzid", operatorId), null, false);
        return doc == null ? new DataMap() : doc;
    }

    // ===== documents sent by the POS =====

    /**
     * The importer of the session's sales documents, made for the session's write mode on the
     * first one.
     */
    private ReceiptImporter receiptImporter = null;

    /**
     * Log of the receipt import and the customer writer: the server's log where the server set it,
     * shared by the copies.
     */
    AppLogger importLogger = new AppLogger("CashDeskStore");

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
    void sendReceiptBill(DataNode params) throws DbException {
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
    DataNode sendDailyFiscalReport(DataNode params) throws DbException {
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
    DataNode sendCustomer(DataNode params) throws DbException {
        return new CustomerExporter(params, this.dbSession(), this.importLogger).exportCustomer();
    }

    /**
     * Deletes the fiscal report e-copies of the session's register with the given DocNumber.
     */
    DataNode deleteEKopieRaportuFiskalnego(DataNode params) throws DbException {
        ArrayList query = DbQuery.singleParam("kasaid", this.kasaId);
        query.add(DbQuery.param("nrdok", DataReader.readStringOrDefault(params, "DocNumber", null)));
        DbQuery.execute(this.getConnection(), "delete from DokPos where Typ = 'sendEKopiaRaportuFiskalnego' and KasaId = :kasaid and NrDok = :nrdok", query, "", this.autoCommit);
        return new DataMap();
    }

    /**
     * Whether a lot clearing (sendLotClear) of the session's register has been received.
     */
    DataNode isInventoryLotCleared(DataNode params) throws DbException {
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

    DataNode sendCorrectionFormula(DataNode params) throws DbException {
        return this.storePosDocument("sendCorrectionFormula", params);
    }

    DataNode sendEKopiaRaportuFiskalnego(DataNode params) throws DbException {
        return this.storePosDocument("sendEKopiaRaportuFiskalnego", params);
    }

    DataNode sendFormula(DataNode params) throws DbException {
        return this.storePosDocument("sendFormula", params);
    }

    DataNode sendDomesticRelease(DataNode params) throws DbException {
        return this.storePosDocument("sendDomesticRelease", params);
    }

    DataMap sendExternalRelease(DataNode params) throws DbException {
        return this.storePosDocument("sendExternalRelease", params);
    }

    DataNode sendInvoice(DataNode params) throws DbException {
        return this.storePosDocument("sendInvoice", params);
    }

    DataNode sendReceiptRefund(DataNode params) throws DbException {
        return this.storePosDocument("sendReceiptRefund", params);
    }

    DataNode sendShiftClearingDoc(DataNode params) throws DbException {
        return this.storePosDocument("sendShiftClearingDoc", params);
    }

    DataNode sendPartClearingDoc(DataNode params) throws DbException {
        return this.storePosDocument("sendPartClearingDoc", params);
    }

    DataNode sendProduct(DataNode params) throws DbException {
        return this.storePosDocument("sendProduct", params);
    }

    DataNode sendOperator(DataNode params) throws DbException {
        return this.storePosDocument("sendOperator", params);
    }

    DataNode sendExternalDelivery(DataNode params) throws DbException {
        return this.storePosDocument("sendExternalDelivery", params);
    }

    DataNode sendInternalDelivery(DataNode params) throws DbException {
        return this.storePosDocument("sendInternalDelivery", params);
    }

    DataNode sendInternalDeliveryCorrection(DataNode params) throws DbException {
        return this.storePosDocument("sendInternalDeliveryCorrection", params);
    }

    DataNode sendExternalDeliveryCorrection(DataNode params) throws DbException {
        return this.storePosDocument("sendExternalDeliveryCorrection", params);
    }

    DataNode sendWaste(DataNode params) throws DbException {
        return this.storePosDocument("sendWaste", params);
    }

    DataNode sendInventory(DataNode params) throws DbException {
        return this.storePosDocument("sendInventory", params);
    }

    DataNode sendZamowienieZewnetrzne(DataNode params) throws DbException {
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

    DataNode sendReclamation(DataNode params) throws DbException {
        return this.storePosDocument("sendReclamation", params);
    }

    DataNode sendInternalIssue(DataNode params) throws DbException {
        return this.storePosDocument("sendInternalIssue", params);
    }

    DataNode sendFifo(DataNode params) throws DbException {
        return this.storePosDocument("sendFifo", params);
    }

    DataNode sendObrotOpakowaniami(DataNode params) throws DbException {
        return this.storePosDocument("sendObrotOpakowaniami", params);
    }

    DataNode sendExternalIssue(DataNode params) throws DbException {
        return this.storePosDocument("sendExternalIssue", params);
    }

    DataNode sendMonitoringValChange(DataNode params) throws DbException {
        return this.storePosDocument("sendMonitoringValChange", params);
    }

    DataNode sendLotClear(DataNode params) throws DbException {
        return this.storePosDocument("sendLotClear", params);
    }

    DataNode sendMonitoringOperation(DataNode params) throws DbException {
        return this.storePosDocument("sendMonitoringOperation", params);
    }

    DataNode sendLotStore(DataNode params) throws DbException {
        return this.storePosDocument("sendLotStore", params);
    }

    DataNode sendZamowienieWewnetrzne(DataNode params) throws DbException {
        return this.storePosDocument("sendZamowienieWewnetrzne", params);
    }

    void sendStanStacji(DataNode params) throws DbException {
        this.storePosDocument("sendStanStacji", params);
    }

    void sendServiceReceipt(DataNode params) throws DbException {
        this.storePosDocument("sendServiceReceipt", params);
    }

    void sendVignetteDoc(DataNode params) throws DbException {
        this.storePosDocument("sendVignetteDoc", params);
    }

    void mmBlockDocumentToEdit(DataNode params) throws DbException {
        this.storePosDocument("mmBlockDocumentToEdit", params);
    }

    void sendMonitoringTypeDef(DataNode params) throws DbException {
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



    // ===== cloud-POS registers and data sync =====

    /**
     * Register records whose cloud-POS registration carries the given ECR identifier, those with
     * the given number first.
     */
    ArrayList<PosIdRef> findPosIdRefs(int number, String identifier) throws DbException {
        ArrayList params = DbQuery.singleParam("numer", number);
        params.add(DbQuery.param("identyfikator", identifier));
        ArrayList<PosIdRef> refs = new ArrayList<PosIdRef>();
        for (DataNode row : DbRows.list(getConnection(), "select k.KasaId from Kasa k join KasaClPos r on r.KasaId = k.KasaId "
                + "where r.Identyfikator = :identyfikator order by case when k.Numer = :numer then 0 else 1 end, k.KasaId", params, true)) {
            refs.add(new PosIdRef(row.getInteger("KasaId")));
        }
        return refs;
    }

    /**
     * A new register record with the given number, named after the application type.
     */
    PosIdRef createKasa(int number, String applicationType) throws DbException {
        ArrayList params = DbQuery.singleParam("numer", number);
        params.add(DbQuery.param("nazwa", applicationType));
        return new PosIdRef(DbQuery.execute(getConnection(), "insert into Kasa (Numer, Nazwa) values (:numer, :nazwa)", params,
                getConnection().getGeneratedKeysClause(), true));
    }

    /**
     * All register records (Numer, KasaId, ...).
     */
    DbCursor openKasaCursor(boolean autoCommit) throws DbException {
        return DbQuery.query(getConnection(), "select * from Kasa order by KasaId", DbQuery.defaultOptions(), null, autoCommit);
    }

    /**
     * Marks the register record as registered for the cloud POS with the given ECR identifier and
     * details.
     */
    void registerKasa(int kasaId, String identifier, String details, boolean autoCommit) throws DbException {
        ArrayList params = DbQuery.singleParam("kasaid", kasaId);
        params.add(DbQuery.param("identyfikator", identifier));
        params.add(DbQuery.param("szczegoly", details));
        DbQuery.execute(getConnection(), "insert into KasaClPos (KasaId, Identyfikator, Szczegoly, Zarejestrowana) values (:kasaid, :identyfikator, :szczegoly, 1) "
                + "on conflict (KasaId) do update set Identyfikator = :identyfikator, Szczegoly = :szczegoly, Zarejestrowana = 1", params, "", autoCommit);
    }

    void unregisterPos(int kasaId) throws DbException {
        DbQuery.execute(getConnection(), "update KasaClPos set Zarejestrowana = 0 where KasaId = :kasaid", DbQuery.singleParam("kasaid", kasaId), "", true);
    }

    /**
     * True while the store holds no products yet.
     */
    boolean isDatabaseEmpty() throws DbException {
        return DbQuery.queryOne(getConnection(), "select TowId from Towar limit 1", DbQuery.defaultOptions(), null, true) == null;
    }

    /**
     * Stamps the start of the register's data exchange and sets its transmission stop flag.
     */
    void prepareExchange(int kasaId, boolean transmissionStopped) throws DbException {
        ArrayList params = DbQuery.singleParam("kasaid", kasaId);
        params.add(DbQuery.param("stop", transmissionStopped ? 1 : 0));
        DbQuery.execute(getConnection(), "update KasaClPos set WymianaStart = getdate(), TransmisjaStop = :stop where KasaId = :kasaid", params, "", true);
    }

    /**
     * Stamps the start of an exchange session of the register; finishExchangeSession commits it.
     */
    void prepareExchangeSession(Integer kasaId) throws DbException {
        DbQuery.execute(getConnection(), "update KasaClPos set SesjaStart = getdate() where KasaId = :kasaid", DbQuery.singleParam("kasaid", kasaId), "", false);
    }

    boolean isTransmissionStopped(Integer kasaId) throws DbException {
        DataNode row = DbQuery.queryOne(getConnection(), "select TransmisjaStop from KasaClPos where KasaId = :kasaid", DbQuery.singleParam("kasaid", kasaId), null, false);
        return row != null && row.getInt("TransmisjaStop") != 0;
    }

    void finishExchangeSession() throws DbException {
        getConnection().commit();
    }

    /**
     * The takings documents (type 20) of the register Params.KasaId.
     */
    DataNode fetchSalesData(DataNode params) throws DbException {
        return rows("Sprzedaz", "select d.* from Dok d join DokKasa dk on dk.DokId = d.DokId where dk.KasaId = :kasaid and d.TypDok = 20 order by d.Data",
                DbQuery.singleParam("kasaid", params.getInt("KasaId")));
    }

    DataNode fetchPaymentData(DataNode params) throws DbException {
        return rows("FormyPlatnosci", "select * from FormaPlatnosci order by FormaId", DbQuery.defaultOptions());
    }

    DataNode fetchCashierData(DataNode params) throws DbException {
        return rows("Kasjerzy", "select * from Uzytkownik where Aktywny = 1 order by UzId", DbQuery.defaultOptions());
    }

    /**
     * Active products after Params.LastTowId, in id order.
     */
    DataNode fetchArticleData(DataNode params) throws DbException {
        return rows("Towary", "select * from Towar where Aktywny = 1 and TowId > :lasttowid order by TowId", DbQuery.singleParam("lasttowid", params.getInt("LastTowId")));
    }

    DataNode fetchTaxData(DataNode params) throws DbException {
        return rows("Stawki", "select * from StawkaVat order by Stawka", DbQuery.defaultOptions());
    }

    DataNode fetchDiscountData(DataNode params) throws DbException {
        return rows("Reguly", "select * from Regula where Aktywna = 1 order by Priorytet, RegulaId", DbQuery.defaultOptions());
    }

    DataNode fetchReceiptData(DataNode params) throws DbException {
        return rows("Paragony", "select * from Paragon where KasaId = :kasaid order by DataCzas", DbQuery.singleParam("kasaid", params.getInt("KasaId")));
    }

    /**
     * The status entries (currency balances, counters) of the register Params.KasaId.
     */
    DataNode fetchStockData(DataNode params) throws DbException {
        return rows("StanKasy", "select * from StanKasy where KasaId = :kasaid order by Sekcja, Nazwa", DbQuery.singleParam("kasaid", params.getInt("KasaId")));
    }

    /**
     * Customers after Params.LastKontrId, in id order.
     */
    DataNode fetchClientData(DataNode params) throws DbException {
        return rows("Kontrahenci", "select * from Kontrahent where KontrId > :lastkontrid order by KontrId", DbQuery.singleParam("lastkontrid", params.getInt("LastKontrId")));
    }

    /**
     * Records a receipt of the register Params.KasaId made at Params.DataCzas.
     */
    void saveReceiptData(DataNode params) throws DbException {
        ArrayList values = DbQuery.singleParam("kasaid", params.getInt("KasaId"));
        values.add(DbQuery.param("dataczas", params.getDate("DataCzas")));
        DbQuery.execute(getConnection(), "insert into Paragon (KasaId, DataCzas) values (:kasaid, :dataczas)", values, "", true);
    }

    /**
     * Records the takings of the register Params.KasaId on Params.Data (Razem, Gotowka, Karty) as a
     * takings document.
     */
    void saveSalesData(DataNode params) throws DbException {
        ArrayList values = DbQuery.singleParam("data", params.getDate("Data"));
        values.add(DbQuery.param("razem", params.getDecimal("Razem")));
        values.add(DbQuery.param("gotowka", params.getDecimal("Gotowka")));
        values.add(DbQuery.param("karty", params.getDecimal("Karty")));
        values.add(DbQuery.param("kasaid", params.getInt("KasaId")));
        DbQuery.execute(getConnection(), "with d as (insert into Dok (Data, TypDok, Razem, Gotowka, Karty, Zmiana) values (:data, 20, :razem, :gotowka, :karty, getdate()) "
                + "returning DokId) insert into DokKasa (DokId, KasaId) select DokId, :kasaid from d", values, "", true);
    }

    /**
     * Count and sums of the takings documents of the register Params.KasaId from Params.TimeFrom.
     */
    DataNode fetchReportData(DataNode params) throws DbException {
        ArrayList values = DbQuery.singleParam("kasaid", params.getInt("KasaId"));
        values.add(DbQuery.param("od", params.getDate("TimeFrom")));
        return DbQuery.queryOne(getConnection(), "select count(*) as IlDok, coalesce(sum(d.Razem), 0) as Razem, coalesce(sum(d.Gotowka), 0) as Gotowka, "
                + "coalesce(sum(d.Karty), 0) as Karty from Dok d join DokKasa dk on dk.DokId = d.DokId where dk.KasaId = :kasaid and d.TypDok = 20 and d.Data >= :od",
                values, null, true);
    }

    /**
     * Stores the entries of Params.Konfiguracja as configuration values of the register
     * Params.KasaId, replacing those of the same names.
     */
    void saveConfigData(DataNode params) throws DbException {
        DataNode config = params.getNode("Konfiguracja");
        for (String name : config.names()) {
            ArrayList values = DbQuery.singleParam("kasaid", params.getInt("KasaId"));
            values.add(DbQuery.param("nazwa", name));
            values.add(DbQuery.param("wartosc", config.getText(name)));
            DbQuery.execute(getConnection(), "delete from StanKasy where KasaId = :kasaid and Sekcja = 'KONFIGURACJA' and Nazwa = :nazwa", values, "", false);
            DbQuery.execute(getConnection(), "insert into StanKasy (KasaId, Sekcja, Nazwa, Wartosc) values (:kasaid, 'KONFIGURACJA', :nazwa, :wartosc)", values, "", false);
        }
        getConnection().commit();
    }

    /**
     * The configuration values of the register with the given names (absent names are left out).
     */
    HashMap<String, String> getReceiptFooter(Integer kasaId, ArrayList<String> names) throws DbException {
        HashMap<String, String> values = new HashMap<String, String>();
        for (DataNode row : DbRows.list(getConnection(), "select Nazwa, Wartosc from StanKasy where KasaId = :kasaid and Sekcja = 'KONFIGURACJA'",
                DbQuery.singleParam("kasaid", kasaId), true)) {
            if (names.contains(row.getString("Nazwa"))) {
                values.put(row.getString("Nazwa"), row.getString("Wartosc"));
            }
        }
        return values;
    }

    String[] getProvinces() throws DbException {
        List<DataNode> rows = DbRows.list(getConnection(), "select Nazwa from Wojewodztwo order by Nazwa", DbQuery.defaultOptions(), true);
        String[] names = new String[rows.size()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = rows.get(i).getString("Nazwa");
        }
        return names;
    }

    DataArray getCountries() throws DbException {
        return table(DbRows.list(getConnection(), "select * from Kraj order by Nazwa", DbQuery.defaultOptions(), true));
    }

    /**
     * The register record Params.KasaId with its cloud-POS registration.
     */
    DataNode getCashRegisterInfo(DataNode params) throws DbException {
        return DbQuery.queryRequired(getConnection(), "select k.*, r.Identyfikator, r.Szczegoly, r.Zarejestrowana, r.WymianaStart, r.SesjaStart, r.TransmisjaStop "
                + "from Kasa k left join KasaClPos r on r.KasaId = k.KasaId where k.KasaId = :kasaid", DbQuery.singleParam("kasaid", params.getInt("KasaId")), null,
                "Brak kasy " + params.get("KasaId"), true);
    }

    /**
     * The product with the given main or additional code; null when none.
     */
    DataNode findByBarcode(String barcode) throws DbException {
        return DbQuery.queryOne(getConnection(), "select * from Towar where Kod = :kod or TowId in (select TowId from KodDod where Kod = :kod) order by TowId",
                DbQuery.singleParam("kod", barcode), null, true);
    }

    DataNode getItemsChangedSince(ChangeDate since) throws DbException {
        return rows("Towary", "select * from Towar where Zmiana >= :od order by TowId", DbQuery.singleParam("od", since));
    }

    DataNode getCashiersChangedSince(ChangeDate since) throws DbException {
        return rows("Kasjerzy", "select * from Uzytkownik where Zmiana >= :od order by UzId", DbQuery.singleParam("od", since));
    }

    /**
     * Customers and consents changed since the given time, after the given ids.
     */
    DataNode getChangesSince(ChangeDate since, int lastKontrId, int lastZgId) throws DbException {
        ArrayList params = DbQuery.singleParam("od", since);
        params.add(DbQuery.param("lastkontrid", lastKontrId));
        params.add(DbQuery.param("lastzgid", lastZgId));
        DataMap changes = (DataMap) rows("Kontrahenci", "select * from Kontrahent where Zmiana >= :od and KontrId > :lastkontrid order by KontrId", params);
        changes.put("Zgody", table(DbRows.list(getConnection(), "select * from Zgoda where Zmiana >= :od and ZgId > :lastzgid order by ZgId", params, true)));
        return changes;
    }

    /**
     * Customers changed since the given time whose last name starts with the given text (any case).
     */
    DataNode findByLastName(ChangeDate since, String lastName) throws DbException {
        ArrayList params = DbQuery.singleParam("od", since);
        params.add(DbQuery.param("nazwisko", lastName + "%"));
        return rows("Kontrahenci", "select * from Kontrahent where Zmiana >= :od and Nazwisko ilike :nazwisko order by Nazwisko, KontrId", params);
    }

    DataNode getDocumentsChangedSince(ChangeDate since) throws DbException {
        return rows("Dokumenty", "select * from Dok where Zmiana >= :od order by DokId", DbQuery.singleParam("od", since));
    }

    /**
     * Per-currency payments of the documents changed since Params.TimeFrom.
     */
    DataNode getPaymentsChangedSince(DataNode params) throws DbException {
        return rows("Platnosci", "select w.* from DokWaluta w join Dok d on d.DokId = w.DokId where d.Zmiana >= :od order by w.DokId, w.WalId",
                DbQuery.singleParam("od", params.getDate("TimeFrom")));
    }

    DataNode getDiscountsChangedSince(DataNode params) throws DbException {
        return rows("Reguly", "select * from Regula where Zmiana >= :od order by RegulaId", DbQuery.singleParam("od", params.getDate("TimeFrom")));
    }

    /**
     * Per-VAT-rate takings of the documents changed since Params.TimeFrom.
     */
    DataNode getTaxesChangedSince(DataNode params) throws DbException {
        return rows("Stawki", "select r.* from RozbicieDok r join Dok d on d.DokId = r.DokId where d.Zmiana >= :od order by r.DokId, r.Stawka",
                DbQuery.singleParam("od", params.getDate("TimeFrom")));
    }

    // the rows of a query as a table under the given name
    private DataNode rows(String name, String sql, List params) throws DbException {
        DataMap node = new DataMap();
        node.put(name, table(DbRows.list(getConnection(), sql, params, true)));
        return node;
    }

    private static JsonArray table(List<DataNode> rows) {
        JsonArray table = new JsonArray(ParamType.STRUCT);
        for (DataNode row : rows) {
            table.add(row);
        }
        return table;
    }

    // ===== document counters, stock, utilities =====

    /**
     * The last number given to documents of the type on this POS (0 before the first).
     */
    int getDocumentCounter(DocumentType docType, int extType) throws DbException {
        DataNode row = DbQuery.queryOne(getConnection(), "select Licznik from LicznikDok where KasaId = :kasaid and TypDok = :typdok and TypZewn = :typzewn",
                counterParams(docType, extType), null, false);
        return row == null ? 0 : row.getInt("Licznik");
    }

    /**
     * Raises the counter of the type on this POS by one and gives the new number. Like the stock
     * changes below it commits at once: other sessions wait on the row until then.
     */
    int nextDocumentCounter(DocumentType docType, int extType) throws DbException {
        return DbQuery.queryOne(getConnection(), "insert into LicznikDok (KasaId, TypDok, TypZewn, Licznik) values (:kasaid, :typdok, :typzewn, 1) "
                + "on conflict (KasaId, TypDok, TypZewn) do update set Licznik = LicznikDok.Licznik + 1 returning Licznik",
                counterParams(docType, extType), null, true).getInt("Licznik");
    }

    private ArrayList counterParams(DocumentType docType, int extType) {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("kasaid", getPosId()));
        params.add(DbQuery.param("typdok", docType.toString()));
        params.add(DbQuery.param("typzewn", extType));
        return params;
    }

    /**
     * Whether the product's stock less what is locked covers the quantity (quantityIsAvailable).
     */
    boolean isQuantityAvailable(int towId, DecimalValue quantity) throws DbException {
        return quantity.compareTo(freeQuantity(towId)) <= 0;
    }

    /**
     * Locks the quantity of the product when the free stock covers it or negative stock is allowed
     * (quantityLock); tells whether it was locked.
     */
    boolean lockQuantity(int towId, DecimalValue quantity, boolean negativeQuantityAllowed) throws DbException {
        if (!negativeQuantityAllowed && !isQuantityAvailable(towId, quantity)) {
            return false;
        }
        updateStock(towId, DecimalValues.ZERO, quantity, null);
        return true;
    }

    /**
     * The product's stock (quantityRead); 0 for a product without a stock row.
     */
    DecimalValue getStockQuantity(int towId) throws DbException {
        DataNode row = readStock(towId);
        return row == null ? DecimalValues.ZERO : DecimalValues.of(row.getDecimal("Stan"));
    }

    /**
     * Adds the quantity to the stock at the purchase price for an income, else takes it off
     * (quantityRemove).
     */
    void changeStock(int towId, DecimalValue quantity, boolean isIncome, DecimalValue purchasePrice) throws DbException {
        updateStock(towId, isIncome ? quantity : quantity.negate(), DecimalValues.ZERO, isIncome ? purchasePrice : null);
    }

    /**
     * Takes a locked quantity off the stock and the lock (quantityRemoveLocked).
     */
    void removeLockedQuantity(int towId, DecimalValue quantity) throws DbException {
        updateStock(towId, quantity.negate(), quantity.negate(), null);
    }

    /**
     * Frees a locked quantity (quantityUnlock).
     */
    void unlockQuantity(int towId, DecimalValue quantity) throws DbException {
        updateStock(towId, DecimalValues.ZERO, quantity.negate(), null);
    }

    private DataNode readStock(int towId) throws DbException {
        return DbQuery.queryOne(getConnection(), "select Stan, Blokada from StanTowaru where TowId = :towid", DbQuery.singleParam("towid", towId), null, false);
    }

    private DecimalValue freeQuantity(int towId) throws DbException {
        DataNode row = readStock(towId);
        return row == null ? DecimalValues.ZERO : DecimalValues.of(row.getDecimal("Stan").subtract(row.getDecimal("Blokada")));
    }

    // Adds to the stock and the lock of the product; a purchase price, when given, replaces the last one
    private void updateStock(int towId, DecimalValue stock, DecimalValue locked, DecimalValue purchasePrice) throws DbException {
        ArrayList params = DbQuery.singleParam("towid", towId);
        params.add(DbQuery.param("stan", stock));
        params.add(DbQuery.param("blokada", locked));
        params.add(DbQuery.param("cenazak", purchasePrice));
        DbQuery.execute(getConnection(), "insert into StanTowaru (TowId, Stan, Blokada, CenaZak) values (:towid, :stan, :blokada, :cenazak) "
                + "on conflict (TowId) do update set Stan = StanTowaru.Stan + excluded.Stan, Blokada = StanTowaru.Blokada + excluded.Blokada, "
                + "CenaZak = coalesce(excluded.CenaZak, StanTowaru.CenaZak)", params, "", true);
    }

    /**
     * Airlines or airports (by type), changed after the date when given, only the active ones when
     * asked.
     */
    Cursor readAirportData(StationType type, ChangeDate changedAfter, boolean onlyActive) throws DbException {
        ArrayList params = DbQuery.singleParam("typ", type.getCode());
        params.add(DbQuery.param("zmiana", changedAfter));
        return JsonUtils.toCursor(DbRows.list(getConnection(), "select Kod as \"Kod\", Nazwa as \"Nazwa\", Kraj as \"Kraj\", Aktywny as \"Aktywny\", "
                + "Zmiana as \"Zmiana\" from DaneLotnicze where Typ = :typ" + (changedAfter == null ? "" : " and Zmiana > :zmiana")
                + (onlyActive ? " and Aktywny = 1" : "") + " order by Kod", params, false));
    }

    /**
     * The data-exchange object named by ObjectName: its fields and values.
     */
    ValueHolder readDataExchangeObject(DataNode request) throws DbException {
        String name = request.getString("ObjectName");
        JsonObject value = new JsonObject();
        for (DataNode row : DbRows.list(getConnection(), "select Pole, Wartosc from ObiektWymiany where Nazwa = :nazwa order by Pole",
                DbQuery.singleParam("nazwa", name), false)) {
            value.put(row.getString("Pole"), row.getString("Wartosc"));
        }
        if (value.names().isEmpty()) {
            throw new DbException("Brak obiektu wymiany danych: " + name);
        }
        return () -> value;
    }
}
