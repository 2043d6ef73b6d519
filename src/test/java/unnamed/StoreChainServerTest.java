package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The store-chain function server over HTTP: the status service, the client
 * registry fed by POS sessions, every resource reachable, the POS data-exchange session.
 */
class StoreChainServerTest {

    private static final String START = "{\"PrinterNr\": %d, \"ApplicationVersion\": [7, 2, 0, %d], \"ApplicationType\": \"PcPos7\", "
            + "\"ClientVerifyPassword\": \"%s\", \"PosPremiumInvoiceIndependent\": false, \"PosPremiumPaymentInOutIndependent\": false}";

    @BeforeAll
    static void start() throws Exception {
        DbTestSupport.createSchema();
        DbConnection conn = DbTestSupport.open();
        try {
            for (String sql : new String[] {
                    "insert into Kasa (Numer, MagId, Nazwa) values (1, 1, 'Kasa 1'), (2, 2, 'Kasa 2'), (3, 9, 'Kasa centrali')",
                    "insert into Sklep (NrSklepu, MagId, Nazwa, Skrot, Miasto, Centrala) values (1, 1, 'Sklep jeden', 'S1', 'Kraków', 0), "
                            + "(2, 2, 'Sklep dwa', 'S2', 'Gdańsk', 0), (9, 9, 'Centrala', 'C', 'Warszawa', 1)",
                    "insert into GrupySklepow (ParNazwa, ParWartosc) values ('SCOUNTPołudnie', ''), ('SGRUPAPołudnie', 'S1')",
                    "insert into KonfigSerwera (Nazwa, Wartosc) values ('OpisSerwera', 'Serwer sieci')"}) {
                DbQuery.execute(conn, sql, DbQuery.newParams(), "", true);
            }
        } finally {
            conn.close();
        }
        ServerTestSupport.start();
    }

    @AfterAll
    static void stop() {
        ServerTestSupport.stop();
    }

    @Test
    void statusOfTheChainComesFromTheDatabase() throws Exception {
        JsonNode groups = ServerTestSupport.post("scstatus", "statusReadShopGroup", "{}");
        assertEquals("S1", groups.get(1).get("parwartosc").asText());
        JsonNode shops = ServerTestSupport.post("scstatus", "statusReadShopList", "{\"skipCentralStock\": true}");
        assertEquals(List.of("Kraków", "Gdańsk"), values(shops, "miasto"));
        JsonNode list = ServerTestSupport.post("scstatus", "statusReadPosList",
                "{\"skipCentralStock\": true, \"showJPCMReplShop\": true, \"OdCzasu\": \"2000-01-01\"}");
        assertEquals(List.of("Pos", "Pos", "Sklep", "Sklep"), values(list, "ClientType"));
        assertEquals(2, list.get(1).get("PosNumber").asInt());
        assertEquals("Kasa 2", list.get(1).get("PosAdvance").get("Name").asText());
        assertEquals(2, list.get(1).get("PosAdvance").get("ShopId").asInt());
        assertTrue(ServerTestSupport.post("scstatus", "statusReadServerTime", "{}").get("servertime").asText().matches("\\d{4}-.*"));
        assertEquals("Serwer sieci", ServerTestSupport.post("scstatus", "statusReadServerConfig", "{}").get("OpisSerwera").asText());

        assertError("Funkcja nie obsługiwana: statusReadNothing", ServerTestSupport.post("scstatus", "statusReadNothing", "{}"));
        assertError("Brak kodu funkcji", new com.fasterxml.jackson.databind.ObjectMapper().readTree(
                ServerTestSupport.postText("scstatus", "{\"Params\": {}}", null)));
    }

    @Test
    void posSessionStartsAndStops() throws Exception {
        for (int pos = 1; pos <= 2; pos++) {
            JsonNode reply = ServerTestSupport.post("dbx", "dbxStartDbxSessionAsPrinter", String.format(START, pos, pos, ""), "session" + pos);
            assertTrue(reply.get("Result").asBoolean());
            assertEquals("Kasa " + pos, reply.get("Return").get("Nazwa").asText());
            assertFalse(reply.get("Return").get("IsLotControlSupported").asBoolean());
            assertEquals(36, reply.get("Return").get("PosDbUUID").asText().length());
        }
        assertTrue(ServerTestSupport.post("dbx", "stopDbxSession", "{\"saveLastCommunicationSuccessTime\": true}", "session1").get("Result").asBoolean());
        ServerTestSupport.post("dbx", "stopDbxSession", "{}", "session2");
        DbConnection conn = DbTestSupport.open();
        try {
            DataNode stamp = DbQuery.queryOne(conn, "select Wartosc from KasaKonfig c join Kasa k on (k.KasaId = c.KasaId) "
                    + "where k.Numer = 1 and c.Nazwa = 'Pos7_OstatniaPrawidlowaKomunikacja'", DbQuery.newParams(), null, true);
            assertTrue(stamp.getString("Wartosc").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        } finally {
            conn.close();
        }
        // the licence check stays in force: its stand-in refuses every client that asks for it
        assertError("Weryfikacja licencji klienta niedostępna: Serwer nie odpowiada",
                ServerTestSupport.post("dbx", "startDbxSessionAsPrinter", String.format(START, 2, 2, "wyzwanie"), "session3"));
        assertError("Nie znaleziono kasy nr 7", ServerTestSupport.post("dbx", "startDbxSessionAsPrinter", String.format(START, 7, 7, ""), "session4"));
    }

    @Test
    void clientStatusIsRecordedFromPosSessions() throws Exception {
        ServerTestSupport.post("dbx", "startDbxSessionAsPrinter", String.format(START, 2, 5, ""), "pos2");
        String time = ServerTestSupport.post("dbx", "sendAndReadTime", "{\"ClientTime\": \"2026-01-02 03:04:05\"}", "pos2").at("/Return/ServerTime").asText();
        ServerTestSupport.post("dbx", "sendExceptionTab", "{\"ExceptionTab\": [{\"Opis\": \"brak papieru\"}]}", "pos2");
        ServerTestSupport.post("dbx", "readNothing", "{}", "pos2");
        // a failed statement undoes only itself: the session goes on, and its server time is the current one
        assertFalse(ServerTestSupport.post("dbx", "quantityRemove", "{\"TowId\": 1, \"quantity\": 123456789012345678, \"IsIncome\": false, \"PurchasePrice\": 0}", "pos2").get("Result").asBoolean());
        Thread.sleep(20);
        JsonNode timeLater = ServerTestSupport.post("dbx", "sendAndReadTime", "{\"ClientTime\": \"2026-01-02 03:04:05\"}", "pos2");
        assertTrue(timeLater.at("/Return/ServerTime").asText().compareTo(time) > 0, timeLater.toString());
        ServerTestSupport.post("dbx", "stopDbxSession", "{}", "pos2");

        JsonNode rows = ServerTestSupport.post("scstatus", "statusReadInfoByTime", "{}");
        JsonNode pos2 = null;
        for (JsonNode row : rows) {
            if (row.get("ClientNumber").asInt() == 2) {
                pos2 = row;
            }
        }
        assertEquals("[7,2,0,5]", pos2.get("ApplicationVersion").toString());
        assertTrue(pos2.has("LastSessionStart") && pos2.has("LastSessionStop"));
        assertEquals("2026-01-02 03:04:05.000", pos2.get("LocalClientTime").asText());
        assertEquals("brak papieru", pos2.get("ClientErrorTab").get(0).get("Opis").asText());
        assertEquals("Funkcja nie obsługiwana: readNothing", pos2.get("ServerError").get("ErrorMsg").asText());
        // a later poll sees only what changed after its lastupdate
        JsonNode later = ServerTestSupport.post("scstatus", "statusReadInfoByTime", "{\"lastupdate\": \"2099-01-01\"}");
        assertEquals(0, later.size());
    }

    @Test
    void everyResourceAnswers() throws Exception {
        assertError("Funkcja nie obsługiwana: nic", ServerTestSupport.post("dbx", "nic", "{}"));
        assertError("Pole ClientVerifyPassword nie może być puste",
                ServerTestSupport.post("dbxprinter", "startDbxSessionAsPrinter", String.format(START, 1, 1, "")));
        assertError("Funkcja nie obsługiwana: nic", ServerTestSupport.post("pcldx", "nic", "{}"));
        assertError("Funkcja nie obsługiwana: statusNic", ServerTestSupport.post("scstatus", "statusNic", "{}"));
        assertError("Funkcja nie obsługiwana: replStart", ServerTestSupport.post("repl", "replStart", "{}"));
        assertError("Nieznany zasób: brak", ServerTestSupport.post("brak", "echo", "{}"));
        assertTrue(ServerTestSupport.post("dbx", "echo", "{\"a\": 1}").get("Return").get("a").asInt() == 1);
    }

    @Test
    void handlersWithoutTheirSourcesReportUnsupportedFunctions() {
        DataMap request = new DataMap();
        request.put("Function", "sendZwrotDoDostawcy");
        request.put("Params", new DataMap());
        StoreChainServerDs dbx = new StoreChainServerDs(null, null, null,
                LogFactory.createLogger("dbx", System.getProperty("java.io.tmpdir"), 100000, 1, Level.OFF), null, false);
        assertEquals("Funkcja nie obsługiwana", assertThrows(ServerException.class, () -> dbx.dispatch("[dbx]", () -> request)).getMessage());
        // a status resource without a shop source copies, and its copy refuses the shop functions
        Resource status = ResourceFactory.createStoreChainStatusResource(null, null, null).copy();
        request.put("Function", "statusReadShopGroup");
        assertEquals("Funkcja nie obsługiwana", assertThrows(ServerException.class,
                () -> ((StoreChainStatusResource) status).dispatch(() -> request)).getMessage());
    }

    private static void assertError(String message, JsonNode reply) {
        assertFalse(reply.get("Result").asBoolean());
        assertEquals(message, reply.get("Exception").get("ErrorMsg").asText());
    }

    private static List<String> values(JsonNode rows, String key) {
        List<String> values = new ArrayList<String>();
        for (JsonNode row : rows) {
            values.add(row.get(key).asText());
        }
        return values;
    }
}
