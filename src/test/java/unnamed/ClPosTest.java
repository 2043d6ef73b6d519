/*
 * Drives the Cloud-POS login, register and exchange functions through the running server's dbx
 * endpoint, and calls the admin and store database methods behind them directly. A one-time setup
 * builds the admin tables and sample goods, customers, consents and a cashier in the shared test
 * database. It opens the admin and store handles on that database, creates a separate empty
 * database for the server, and starts the server against it. Each account call first fetches a
 * salt for its session through login, then sends the account name with the password hashed over
 * that salt. Nothing is reset between tests, so each test uses its own session name.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import java.nio.charset.StandardCharsets;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Cloud-POS accounts, registration and data sync through the running function server,
 * and the admin and store database rules they rest on. The admin tables go into the test database,
 * which the server also uses as its AdminDatabase and as the accounts' store database: account
 * sklep1 (active, up to 2 PcPos7 registers, 5 running registers) and sklep2 (inactive, without a
 * subscription). The server's own store database is another one, empty.
 */
class ClPosTest {

    /**
     * Exchange password of both accounts; it is stored Base64-encoded in BazyDanych and hashed
     * over a session salt by login.
     */
    private static final String PASSWORD = "haslo-wymiany";

    /**
     * Admin database handle on the test database, opened once in start; tests read and create
     * register records through it without going through the server.
     */
    private static CMarketDatabase admin;

    /**
     * Store handle on the same test database, which is also the accounts' store database; stop
     * disconnects it after the server is stopped.
     */
    private static CashDeskStore store;

    @BeforeAll
    static void start() throws Exception {
        DbTestSupport.createSchema();
        // The db.conf system property, when set, overrides the bundled /db.conf resource.
        ConfigStore config = ConfigLoader.load(System.getProperty("db.conf", DbTestSupport.class.getResource("/db.conf").getPath()));
        // Three quoted SQL values (database name, user, Base64 of the password), spliced into both
        // BazyDanych rows so that each account's store database is the test database itself.
        String storeDb = "'" + config.readString("Database", "Database") + "', '" + config.readString("Database", "User") + "', '"
                + encode(config.readString("Database", "Password")) + "'";
        DbConnection conn = DbTestSupport.open();
        try {
            DbSchema.create(conn, "/admin-schema.sql");
            // Engine 1 points at the test database's host, with port 5432 if none is configured.
            // Account 1 (sklep1) is active with PCL server 1; account 2 (sklep2) is inactive with
            // no PCL server. Only BazaId 1 gets a Subskrypcje row with LimitKas 5, and both
            // accounts get IloscKasPos7 2. The Towar, Kontrahent, Zgoda and Uzytkownik rows have
            // Zmiana values on both sides of the TimeFrom used in the sync test, so the date
            // filters there have rows to leave out.
            DbQuery.execute(conn, "insert into SilnikiBazDanych (TypSilnika, Host) values (3, '" + config.readString("Database", "Host") + ":"
                    + config.readIntOrDefault("Database", "Port", 5432) + "');"
                    + "insert into Scserwery (Url, Url2) values ('http://sc.example/dbx', 'http://sc2.example/dbx');"
                    + "insert into PclSerwery (Url) values ('http://pcl.example');"
                    + "insert into BazyDanych (NazwaKonta, HasloWymiany, SilnikId, NazwaBazy, UzytkownikBazy, HasloBazy, Aktywny, Sscsid, PclSerwerId) values "
                    + "('sklep1', '" + encode(PASSWORD) + "', 1, " + storeDb + ", 1, 1, 1), ('sklep2', '" + encode(PASSWORD) + "', 1, " + storeDb + ", 0, 1, null);"
                    + "insert into Subskrypcje (BazaId, Typ, DataUpgrade, LimitKas) values (1, 0, '2026-06-01', 5);"
                    + "insert into ParametrySerializacji (BazaId, Grupa, Nazwa, Wartosc, CzyChroniony) values "
                    + "(1, 'ModulyDod', 'IloscKasPos7', '2', 1), (1, 'Dealer', 'NipDealera', '5250001009', 0), (2, 'ModulyDod', 'IloscKasPos7', '2', 1);"
                    // sklep2's registers are numbered from 100, apart from sklep1's in the store database both use
                    + "insert into Kasy (BazaId, Numer) values (2, '99');"
                    + "insert into Towar (TowId, Nazwa, Kod, Zmiana) values (1, 'Mleko', '5900000000011', '2026-12-01'), (2, 'Chleb', '5900000000028', '2026-12-10');"
                    + "insert into KodDod (Kod, TowId) values ('2000000000015', 2);"
                    + "insert into Kontrahent (KontrId, Nazwisko, Zmiana) values (1, 'Nowak', '2026-12-01'), (2, 'Nowakowski', '2026-12-10'), (3, 'Kowal', '2026-12-10');"
                    + "insert into Zgoda (KontrId, Typ, Wartosc, Zmiana) values (2, 1, 1, '2026-12-10');"
                    + "insert into Uzytkownik (UzId, Nazwa, NrKasjera, Zmiana) values (1, 'Anna', 1, '2026-12-10');"
                    + "insert into Wojewodztwo values ('pomorskie'), ('mazowieckie'); insert into Kraj (Kod, Nazwa) values ('PL', 'Polska')",
                    DbQuery.newParams(), "", true);
        }
        finally {
            conn.close();
        }
        admin = new CMarketDatabase(config, "Database");
        admin.open();
        store = new CashDeskStore(config, "Database");
        store.connect();
        // The server config keeps the connection settings but names its own database as the test
        // database plus _serwer, so the server's store data stays apart from the accounts'
        // database.
        MemoryConfig server = ServerTestSupport.config();
        server.removeKey("Database", "Database");
        server.writeString("Database", "Database", config.readString("Database", "Database") + "_serwer");
        conn = DbTestSupport.open();
        try (Statement stmt = conn.getConnection().createStatement()) {
            // PostgreSQL refuses to create or drop a database inside a transaction block, so
            // autocommit is switched on before either statement runs.
            conn.getConnection().setAutoCommit(true);
            // Dropping first lets a rerun start from an empty server database.
            stmt.execute("drop database if exists " + server.readString("Database", "Database"));
            stmt.execute("create database " + server.readString("Database", "Database"));
        }
        finally {
            conn.close();
        }
        conn = DbConnection.open(server, "Database");
        try {
            // The schema is created through the server config, so it lands in the new _serwer
            // database and not the test one.
            DbSchema.create(conn);
        }
        finally {
            conn.close();
        }
        // The server starts last, once both databases and their schemas exist.
        ServerTestSupport.start(server);
    }

    @AfterAll
    static void stop() {
        // The server is stopped before the handles it shares a database with are closed.
        ServerTestSupport.stop();
        admin.close();
        store.disconnect();
    }

    /**
     * Base64 of the UTF-8 bytes, the form the exchange and database passwords take in BazyDanych.
     */
    private static String encode(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Asks for a salt in the session; gives the account fields proving the exchange password.
     */
    private static String login(String session, String account, String password) throws Exception {
        // Each clPosLoginRequest hands the session a fresh KluczHasla.
        String salt = ServerTestSupport.post("dbx", "clPosLoginRequest", "{}", session).get("Return").get("KluczHasla").asText();
        // The hash is upper-cased before it is sent. The result is a JSON fragment without braces,
        // so callers can append NrKasy and other fields before call wraps it.
        return "\"NazwaKonta\": \"" + account + "\", \"HasloWymiany\": \"" + Crypto.encode(password, salt).toUpperCase() + "\"";
    }

    /**
     * Fails the test only when Result is not true. Refusals the server reports inside Return
     * through ErrorCode still pass here. Refusals reported as a false Result must be posted
     * directly, as the inactive-account check does.
     */
    private static JsonNode call(String function, String params, String session) throws Exception {
        JsonNode reply = ServerTestSupport.post("dbx", function, "{" + params + "}", session);
        assertTrue(reply.get("Result").asBoolean(), reply.toString());
        return reply.get("Return");
    }

    @Test
    void anAccountLogsInWithTheSaltedPasswordOnly() throws Exception {
        JsonNode verified = call("clPosVerifyConnect", login("login1", "sklep1", PASSWORD), "login1");
        assertTrue(verified.get("WynikSprawdzenia").asBoolean());
        assertEquals(1, verified.get("StatusKonta").asInt());
        // A hash of the wrong password comes back inside Return with WynikSprawdzenia false and
        // ErrorCode -2.
        JsonNode wrong = call("clPosVerifyConnect", login("login1", "sklep1", "inne"), "login1");
        assertFalse(wrong.get("WynikSprawdzenia").asBoolean());
        assertEquals(-2, wrong.get("ErrorCode").asInt());
        // An unknown account name gives -1, which keeps it apart from -2 for a bad hash.
        assertEquals(-1, call("clPosVerifyConnect", login("login1", "brak", PASSWORD), "login1").get("ErrorCode").asInt());
        // a salt is the session's: a hash over another session's salt is refused
        String other = login("login2", "sklep1", PASSWORD);
        // This request gives login1 a fresh, unused salt, so the refusal that follows comes from
        // the salt being login2's and not from login1 having none.
        ServerTestSupport.post("dbx", "clPosLoginRequest", "{}", "login1");
        assertEquals(-2, call("clPosVerifyConnect", other, "login1").get("ErrorCode").asInt());
        // a salt serves one check: the same hash again, or one without a login request, is refused
        String once = login("login1", "sklep1", PASSWORD);
        assertTrue(call("clPosVerifyConnect", once, "login1").get("WynikSprawdzenia").asBoolean());
        assertEquals(-2, call("clPosVerifyConnect", once, "login1").get("ErrorCode").asInt());
        assertEquals(-2, call("clPosVerifyConnect", "\"NazwaKonta\": \"sklep1\", \"HasloWymiany\": \"" + Crypto.encode(PASSWORD, "") + "\"", null).get("ErrorCode").asInt());
        // an inactive account verifies with its status; once its session holds it, the session ends
        assertEquals(0, call("clPosVerifyConnect", login("login3", "sklep2", PASSWORD), "login3").get("StatusKonta").asInt());
        // The inactive account can still register an mPos. Its NrKasy then opens an exchange
        // session, which reports StatusKonta 0.
        String nrKasy = ", \"NrKasy\": " + call("clPosRegister", login("login3", "sklep2", PASSWORD) + ", \"ApplicationType\": \"mPos\"", "login3").get("NrKasy");
        assertEquals(0, call("clPosInitExchangeSession", login("login3", "sklep2", PASSWORD) + nrKasy + ", \"DataUpgrade\": \"2026-01-01\"", "login3").get("StatusKonta").asInt());
        // Posted without call, because the refusal arrives as a false Result with an Exception
        // message, which call would fail on.
        JsonNode refused = ServerTestSupport.post("dbx", "readKraje", "{}", "login3");
        assertFalse(refused.get("Result").asBoolean());
        assertEquals("Konto klienta nieaktywne - komunikacja przerwana", refused.get("Exception").get("ErrorMsg").asText());
    }

    @Test
    void registersAreRegisteredStartedAndUnregisteredWithinTheAccountsLimits() throws Exception {
        // PcPos7 device fields shared by the register calls; each call appends its own
        // NumerUnikatowyEcr, and the re-registration also appends NrKasy.
        String device = ", \"ApplicationType\": \"PcPos7\", \"NrWersji\": \"7.2\", \"NumerUnikatowyEcr\": ";
        JsonNode first = call("clPosRegister", login("reg", "sklep1", PASSWORD) + device + "\"ECR-A\"", "reg");
        assertTrue(first.get("WynikRejestracji").asBoolean(), first.toString());
        // AdresSerwera comes from the Scserwery row's Url and PclUrl from the PclSerwery row tied
        // to sklep1. The two ParametrySerializacji are sklep1's two rows.
        assertEquals("http://sc.example/dbx", first.get("AdresSerwera").asText());
        assertEquals("http://pcl.example", first.get("PclUrl").asText());
        assertEquals(2, first.get("ParametrySerializacji").size());
        JsonNode second = call("clPosRegister", login("reg", "sklep1", PASSWORD) + device + "\"ECR-B\"", "reg");
        assertEquals(first.get("NrKasy").asInt() + 1, second.get("NrKasy").asInt());
        JsonNode third = call("clPosRegister", login("reg", "sklep1", PASSWORD) + device + "\"ECR-C\"", "reg");
        // sklep1's IloscKasPos7 is 2, so a third PcPos7 register is refused with -12.
        assertEquals(-12, third.get("ErrorCode").asInt());

        String nrKasy = ", \"NrKasy\": " + second.get("NrKasy").asInt();
        JsonNode started = call("clPosStartDataExchange", login("reg", "sklep1", PASSWORD) + ", \"NrKasy\": " + first.get("NrKasy").asInt(), "reg");
        // Starting counts against the subscription's LimitKas of 5: the first register leaves 4,
        // the second leaves 3. Starting the second one again is refused with -11.
        assertEquals(4, started.get("PozostaloKas").asInt(), started.toString());
        assertFalse(started.get("BazaJestPusta").asBoolean());
        assertEquals(3, call("clPosStartDataExchange", login("reg", "sklep1", PASSWORD) + nrKasy, "reg").get("PozostaloKas").asInt());
        assertEquals(-11, call("clPosStartDataExchange", login("reg", "sklep1", PASSWORD) + nrKasy, "reg").get("ErrorCode").asInt());

        JsonNode session = call("clPosInitExchangeSession", login("reg", "sklep1", PASSWORD) + nrKasy + ", \"DataUpgrade\": \"2026-01-01\"", "reg");
        assertTrue(session.get("WynikInicjacji").asBoolean(), session.toString());
        assertEquals(1, session.get("StatusKonta").asInt());
        assertFalse(session.get("TransmisjaStop").asBoolean());
        // Only the first ten characters are compared, because NowaDataUpgrade may carry a time
        // after the subscription's date. CzasSerwera is only checked to begin with a four-digit
        // year.
        assertEquals("2026-06-01", session.get("NowaDataUpgrade").asText().substring(0, 10));
        assertTrue(session.get("CzasSerwera").asText().matches("\\d{4}-.*"));

        assertTrue(call("clPosUnRegister", login("reg", "sklep1", PASSWORD) + nrKasy, "reg").get("WynikWyrejestrowania").asBoolean());
        // After the second register is unregistered, only the first PcPos7 record of account 1 is
        // still counted.
        assertEquals(1, admin.countCashRegisters(1, "PcPos7"));
        // the unregistered number registers again on its own register record
        JsonNode again = call("clPosRegister", login("reg", "sklep1", PASSWORD) + device + "\"ECR-B\"" + nrKasy, "reg");
        assertEquals(second.get("NrKasy").asInt(), again.get("NrKasy").asInt(), again.toString());
    }

    @Test
    void aRegistersSessionSyncsWithTheAccountsStoreDatabase() throws Exception {
        // An mPos register identified by IdUrzadzenia; it does not count toward the PcPos7 limit
        // above.
        JsonNode registered = call("clPosRegister", login("sync", "sklep1", PASSWORD) + ", \"ApplicationType\": \"mPos\", \"IdUrzadzenia\": \"dev-S\"", "sync");
        String nrKasy = ", \"NrKasy\": " + registered.get("NrKasy").asInt();
        // Initialising the exchange session ties session sync to sklep1, so the calls that follow
        // read and write the account's store database.
        assertTrue(call("clPosInitExchangeSession", login("sync", "sklep1", PASSWORD) + nrKasy, "sync").get("WynikInicjacji").asBoolean());
        // The KasaId of the admin record for the new NrKasy goes in; kasaid comes back and becomes
        // the KasaId of every call that follows.
        int kasaId = call("sendInvoiceVAT", "\"KasaId\": " + admin.findRegisteredCashRegister(1, registered.get("NrKasy").asText()).getKasaId(), "sync").get("kasaid").asInt();
        String kasa = "\"KasaId\": " + kasaId;

        call("localParamWrite", kasa + ", \"Data\": \"2026-12-17 00:00:00\", \"Razem\": 12.50, \"Gotowka\": 10, \"Karty\": 2.50", "sync");
        call("initDbDiscountLevel", kasa + ", \"DataCzas\": \"2026-12-17 10:30:00\"", "sync");
        call("initDbGastroSet", kasa + ", \"Konfiguracja\": {\"PARAGON_STOPKA_LINIA_1\": \"Dziękujemy\"}", "sync");
        assertEquals(1, call("initDbVatRate", kasa, "sync").get("Sprzedaz").size());
        // The single localParamWrite row above is the only one since TimeFrom: ildok is 1 and
        // razem is its Razem of 12.50.
        JsonNode report = call("localParamRead", kasa + ", \"TimeFrom\": \"2026-12-01\"", "sync");
        assertEquals(1, report.get("ildok").asInt());
        assertEquals(12.5, report.get("razem").asDouble());
        assertEquals(1, call("initDbCurrency", kasa, "sync").get("Paragony").size());
        assertEquals("PARAGON_STOPKA_LINIA_1", call("initDbPaymentForm", kasa, "sync").get("StanKasy").get(0).get("nazwa").asText());
        JsonNode footer = call("readReceiptFooter", "", "sync");
        assertEquals("Dziękujemy", footer.get("PARAGON_STOPKA_LINIA_1").asText());
        // A footer line that was never configured comes back as an empty string, not as a missing
        // field.
        assertEquals("", footer.get("PARAGON_STOPKA_LINIA_3").asText());

        // The code is found through KodDod, which maps the additional code to TowId 2.
        assertEquals("Chleb", call("readBarcode", "\"Barcode\": \"2000000000015\"", "sync").get("nazwa").asText());
        assertEquals(1, call("initDbCustomerCardFormat", "\"LastTowId\": 1", "sync").get("Towary").size());
        assertEquals(1, call("readConsent", "\"TimeFrom\": \"2026-12-05\"", "sync").get("Towary").size());
        assertEquals("Anna", call("readPersonType", "", "sync").get("Kasjerzy").get(0).get("nazwa").asText());
        // With LastKontrId 2, only Kowal (id 3, changed after TimeFrom) is returned among
        // customers, together with the one consent row.
        JsonNode changes = call("readConsentStatus", "\"TimeFrom\": \"2026-12-05\", \"LastKontrId\": 2, \"LastZgId\": 0", "sync");
        assertEquals(1, changes.get("Kontrahenci").size());
        assertEquals(1, changes.get("Zgody").size());
        // Nowak's row changed before TimeFrom, and the first match for the lower-case LastName is
        // Nowakowski, so the name is matched regardless of case.
        JsonNode byName = call("readKomplety", "\"TimeFrom\": \"2026-12-05\", \"LastName\": \"nowak\"", "sync");
        assertEquals("Nowakowski", byName.get("Kontrahenci").get(0).get("nazwisko").asText());
        assertEquals(1, call("readDefinicjeKodu", "\"TimeFrom\": \"2026-01-01\"", "sync").get("Dokumenty").size());
        // The regions come back in alphabetical order, although they were inserted the other way
        // round.
        assertEquals("[\"mazowieckie\",\"pomorskie\"]", call("readWojewodztwa", "", "sync").get("Wojewodztwa").toString());
        assertEquals("Polska", call("readKraje", "", "sync").get("Kraje").get(0).get("nazwa").asText());
        // the session goes on in the account's database after its register is unregistered
        assertTrue(call("clPosUnRegister", login("sync", "sklep1", PASSWORD) + nrKasy, "sync").get("WynikWyrejestrowania").asBoolean());
        assertEquals("Polska", call("readKraje", "", "sync").get("Kraje").get(0).get("nazwa").asText());
        assertEquals("Dziękujemy", call("readReceiptFooter", "", "sync").get("PARAGON_STOPKA_LINIA_1").asText());
    }

    @Test
    void adminRegistersAreNumberedPerAccountAndFoundByDeviceOrStoreRecord() {
        // Both records are created for account 2, whose numbers start after its seeded register
        // 99, so consecutive creates differ by one.
        CashRegister first = admin.createCashRegister(2, "dev-1", "");
        CashRegister second = admin.createCashRegister(2, "dev-2", "");
        assertEquals(Integer.parseInt(first.getNumber()) + 1, Integer.parseInt(second.getNumber()));
        second.setKasaId(70);
        // Once KasaId 70 is saved on the record, it can be found by that id, but only within
        // account 2.
        admin.updateCashRegister(second);
        assertEquals(second.getId(), admin.findCashRegisterByDeviceId(2, "dev-2").getId());
        assertEquals(second.getId(), admin.findCashRegisterByKasaId(2, 70).getId());
        assertNull(admin.findCashRegisterByKasaId(1, 70));
        // A record created here has not been registered, so it is not found as a registered
        // register.
        assertNull(admin.findRegisteredCashRegister(2, second.getNumber()));
        // Account 3 has no ParametrySerializacji rows, and its allowed PcPos7 count comes back as
        // 0.
        assertEquals(0, admin.getAllowedPos7Count(3));
    }

    @Test
    void storeRecordsOfAnIdentifierComeWithTheSameNumberFirstAndKeepTheirTransmissionFlag() {
        int other = store.createKasa(40, "PcPos7").getKasaId();
        int kasaId = store.createKasa(41, "PcPos7").getKasaId();
        // Both store records carry the same ECR and device identifiers but different register
        // numbers, 40 and 41.
        store.registerKasa(other, "ECR-Z", "dev-Z", true);
        store.registerKasa(kasaId, "ECR-Z", "dev-Z", true);
        ArrayList<PosIdRef> refs = store.findPosIdRefs(41, "ECR-Z");
        // Asked with number 41, the lookup puts the record numbered 41 first, even though it was
        // registered second.
        assertEquals(Arrays.asList(kasaId, other), Arrays.asList(refs.get(0).getKasaId(), refs.get(1).getKasaId()));
        // Preparing the exchange with true stops transmission for that record only; the other
        // record with the same identifier keeps its flag.
        store.prepareExchange(kasaId, true);
        assertTrue(store.isTransmissionStopped(kasaId));
        assertFalse(store.isTransmissionStopped(other));
        store.unregisterPos(kasaId);
        assertEquals(0, store.getCashRegisterInfo(kasa(kasaId)).getInt("Zarejestrowana"));
    }

    /**
     * Builds the parameter map with only KasaId, the shape getCashRegisterInfo reads here.
     */
    private static DataNode kasa(int kasaId) {
        DataMap params = new DataMap();
        params.put("KasaId", kasaId);
        return params;
    }
}
