package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Cloud-POS accounts of the admin database (CMarketDatabase) and the account's store database
 * (CashDeskStore's clPos members). The admin database is the one of the config file named by the
 * system property admin.conf, else the test store database.
 */
class ClPosTest {

    static final String PASSWORD = "haslo-wymiany";

    private CMarketDatabase admin;

    private CashDeskStore store;

    @BeforeEach
    void databases() throws Exception {
        DbTestSupport.createSchema();
        admin = adminDatabase();
        store = new CashDeskStore(null, null);
        store.connection = DbTestSupport.open();
    }

    @AfterEach
    void close() {
        admin.close();
        store.connection.close();
    }

    /**
     * A fresh admin database with account sklep1 (active, up to 2 PcPos7 registers, 5 running
     * registers) and sklep2 (inactive), both over the test store database.
     */
    static CMarketDatabase adminDatabase() throws Exception {
        String file = System.getProperty("admin.conf", System.getProperty("db.conf", ClPosTest.class.getResource("/db.conf").getPath()));
        ConfigStore config = ConfigLoader.load(file);
        CMarketDatabase admin = new CMarketDatabase(config, "Database");
        admin.open();
        DbConnection conn = DbConnection.open(config, "Database");
        DbSchema.create(conn, "/admin-schema.sql");
        ConfigStore storeConfig = ConfigLoader.load(System.getProperty("db.conf", ClPosTest.class.getResource("/db.conf").getPath()));
        String storeDb = "'" + storeConfig.readString("Database", "Database") + "', '" + storeConfig.readString("Database", "User") + "', '"
                + encode(storeConfig.readString("Database", "Password")) + "'";
        try (Statement st = conn.getConnection().createStatement()) {
            st.execute("insert into SilnikiBazDanych (TypSilnika, Host) values (3, '" + storeConfig.readString("Database", "Host") + ":"
                    + storeConfig.readIntOrDefault("Database", "Port", 5432) + "');"
                    + "insert into Scserwery (Url, Url2) values ('http://sc.example/dbx', 'http://sc2.example/dbx');"
                    + "insert into PclSerwery (Url) values ('http://pcl.example');"
                    + "insert into BazyDanych (NazwaKonta, HasloWymiany, SilnikId, NazwaBazy, UzytkownikBazy, HasloBazy, Aktywny, Sscsid, PclSerwerId) values "
                    + "('sklep1', '" + encode(PASSWORD) + "', 1, " + storeDb + ", 1, 1, 1), ('sklep2', '" + encode(PASSWORD) + "', 1, " + storeDb + ", 0, 1, null);"
                    + "insert into Subskrypcje (BazaId, Typ, DataUpgrade, LimitKas) values (1, 0, '2026-06-01', 5), (2, 0, '2026-06-01', 5);"
                    + "insert into ParametrySerializacji (BazaId, Grupa, Nazwa, Wartosc, CzyChroniony) values "
                    + "(1, 'ModulyDod', 'IloscKasPos7', '2', 1), (1, 'Dealer', 'NipDealera', '5250001009', 0), (2, 'ModulyDod', 'IloscKasPos7', '2', 1)");
            conn.commit();
        }
        finally {
            conn.close();
        }
        return admin;
    }

    static String encode(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    private void sql(String sql) throws Exception {
        try (Statement st = store.connection.getConnection().createStatement()) {
            st.execute(sql);
            store.connection.commit();
        }
    }

    @Test
    void anAccountIsReadWithItsDecodedPasswordSubscriptionServersAndParameters() {
        DbAccount account = admin.findAccountByName("sklep1");
        assertEquals(PASSWORD, DbAccount.decodePassword(account.getExchangePassword()));
        assertEquals(1, account.getStatus());
        assertEquals(0, admin.findAccountById(2).getStatus());
        assertNull(admin.findAccountByName("brak"));
        assertEquals(DbEngineDefinition.ENGINE_POSTGRESQL, admin.getEngineDefinition(account.getEngineId()).getEngineType());
        assertEquals(5, admin.getSubscription(account.getId()).getCashRegisterLimit());
        assertEquals("http://sc2.example/dbx", admin.getScServer(account.getScServerId()).getAlternateAddress());
        assertEquals("http://pcl.example", admin.getPclServer(account.getPclServerId()).getUrl());
        SerializationParam[] params = admin.getSerializationParams(account.getId());
        assertEquals("NipDealera", params[0].getName());
        assertTrue(params[1].isProtected());
        assertEquals(2, admin.getAllowedPos7Count(account.getId()));
        assertEquals(0, admin.getAllowedPos7Count(3));
    }

    @Test
    void registersAreNumberedCountedAndStartedUntilTheSubscriptionLimit() {
        CashRegister first = admin.createCashRegister(1, "dev-1", "ECR1");
        CashRegister second = admin.createCashRegister(1, "dev-2", "");
        assertEquals("1", first.getNumber());
        assertEquals("2", second.getNumber());
        assertEquals("1", admin.createCashRegister(2, "dev-3", "").getNumber());
        assertNull(admin.findRegisteredCashRegister(1, "1"));
        first.setApplicationType("PcPos7");
        first.setKasaId(7);
        admin.updateCashRegister(first);
        admin.registerCashRegister(first);
        assertEquals(1, admin.countCashRegisters(1, "PcPos7"));
        assertEquals(7, admin.findCashRegisterByKasaId(1, 7).getKasaId());
        assertEquals(second.getId(), admin.findCashRegisterByDeviceId(1, "dev-2").getId());
        assertEquals(second.getId(), admin.findUnregisteredCashRegister(1, "2").getId());
        CashRegister registered = admin.findRegisteredCashRegister(1, "1");
        assertEquals("ECR1", registered.getIdentifier());
        assertEquals(1, registered.getStatus());
        assertEquals(4, admin.startExchange(registered, admin.getSubscription(1)));
        assertEquals(2, admin.findRegisteredCashRegister(1, "1").getStatus());
        admin.detachCashRegister(registered);
        assertEquals(0, admin.countActiveCashRegisters(1));
        assertNull(admin.findRegisteredCashRegister(1, "1"));
    }

    @Test
    void aRegisterRecordIsCreatedRegisteredFoundByItsIdentifierAndUnregistered() {
        assertTrue(store.isDatabaseEmpty());
        int kasaId = store.createKasa(3, "PcPos7").getKasaId();
        int other = store.createKasa(4, "PcPos7").getKasaId();
        store.registerKasa(other, "ECR9", "dev-9", true);
        store.registerKasa(kasaId, "ECR9", "dev-9", true);
        ArrayList<PosIdRef> refs = store.findPosIdRefs(3, "ECR9");
        assertEquals(Arrays.asList(kasaId, other), Arrays.asList(refs.get(0).getKasaId(), refs.get(1).getKasaId()));
        store.prepareExchange(kasaId, true);
        store.prepareExchangeSession(kasaId);
        assertTrue(store.isTransmissionStopped(kasaId));
        store.finishExchangeSession();
        store.unregisterPos(kasaId);
        DataNode info = store.getCashRegisterInfo(map("KasaId", kasaId));
        assertEquals(3, info.getInt("Numer"));
        assertEquals(0, info.getInt("Zarejestrowana"));
        assertNotNull(info.getDate("SesjaStart"));
    }

    @Test
    void savedSalesReceiptsAndConfigurationAreReadBack() throws Exception {
        DataMap sales = map("KasaId", 1);
        sales.put("Data", DateTimeFactory.of(2026, 12, 17));
        sales.put("Razem", new java.math.BigDecimal("12.50"));
        sales.put("Gotowka", new java.math.BigDecimal("10.00"));
        sales.put("Karty", new java.math.BigDecimal("2.50"));
        store.saveSalesData(sales);
        store.saveSalesData(sales);
        DataMap receipt = map("KasaId", 1);
        receipt.put("DataCzas", DateTimeFactory.of(2026, 12, 17, 10, 30));
        store.saveReceiptData(receipt);
        DataMap config = new DataMap();
        config.put("PARAGON_STOPKA_LINIA_1", "Dziękujemy");
        DataMap configParams = map("KasaId", 1);
        configParams.put("Konfiguracja", config);
        store.saveConfigData(configParams);
        store.saveConfigData(configParams);

        assertEquals(2, store.fetchSalesData(map("KasaId", 1)).getArray("Sprzedaz").size());
        DataMap report = map("KasaId", 1);
        report.put("TimeFrom", DateTimeFactory.of(2026, 12, 1));
        DataNode totals = store.fetchReportData(report);
        assertEquals(2, totals.getInt("IlDok"));
        assertEquals(0, new java.math.BigDecimal("25").compareTo(totals.getDecimal("Razem")));
        assertEquals(1, store.fetchReceiptData(map("KasaId", 1)).getArray("Paragony").size());
        assertEquals("Dziękujemy", store.getReceiptFooter(1, new ArrayList<String>(Arrays.asList("PARAGON_STOPKA_LINIA_1", "PARAGON_STOPKA_LINIA_2"))).get("PARAGON_STOPKA_LINIA_1"));
        assertEquals(1, store.fetchStockData(map("KasaId", 1)).getArray("StanKasy").size());
    }

    @Test
    void productsAndCustomersAreFoundByCodeNameAndChangeTime() throws Exception {
        sql("insert into Towar (TowId, Nazwa, Kod, Zmiana) values (1, 'Mleko', '5900000000011', '2026-12-01'), (2, 'Chleb', '5900000000028', '2026-12-10');"
                + "insert into KodDod (Kod, TowId) values ('2000000000015', 2);"
                + "delete from Kontrahent; insert into Kontrahent (KontrId, Nazwisko, Zmiana) values (1, 'Nowak', '2026-12-01'), (2, 'Nowakowski', '2026-12-10'), (3, 'Kowal', '2026-12-10');"
                + "insert into Zgoda (ZgId, KontrId, Typ, Wartosc, Zmiana) values (1, 2, 1, 1, '2026-12-10');"
                + "insert into Wojewodztwo values ('pomorskie'), ('mazowieckie'); insert into Kraj (Kod, Nazwa) values ('PL', 'Polska')");
        assertEquals("Chleb", store.findByBarcode("2000000000015").getString("Nazwa"));
        assertNull(store.findByBarcode("1"));
        assertEquals(1, store.getItemsChangedSince(DateTimeFactory.of(2026, 12, 5)).getArray("Towary").size());
        assertEquals(1, store.fetchArticleData(map("LastTowId", 1)).getArray("Towary").size());
        DataNode customers = store.findByLastName(DateTimeFactory.of(2026, 12, 5), "nowak");
        assertEquals("Nowakowski", ((DataNode) customers.getArray("Kontrahenci").get(0)).getString("Nazwisko"));
        DataNode changes = store.getChangesSince(DateTimeFactory.of(2026, 12, 5), 2, 0);
        assertEquals(1, changes.getArray("Kontrahenci").size());
        assertEquals(1, changes.getArray("Zgody").size());
        assertEquals("mazowieckie", store.getProvinces()[0]);
        assertEquals("PL", ((DataNode) store.getCountries().get(0)).getString("Kod"));
    }

    static DataMap map(String name, Object value) {
        DataMap map = new DataMap();
        map.put(name, value);
        return map;
    }
}
