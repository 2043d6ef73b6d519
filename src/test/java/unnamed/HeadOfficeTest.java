/*
 * Tests the head-office queries against central tables that live in the same test database. Setup
 * creates the local schema, adds the central schema and its sample rows, registers POS 3 in
 * warehouse 2 and starts the server. Queries run both through the server's dbx resource and
 * directly through a ChainServerLink opened on the Database section. One test swaps in a config
 * whose central database cannot be reached, then restarts the normal server so later tests find it
 * as before.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Head-office queries (ChainServerLink over central-schema.sql filled from central-sample.sql, in
 * the test database) and the printer session, through the running server and directly.
 */
class HeadOfficeTest {

    static ConfigStore config() {
        return ConfigLoader.load(configPath());
    }

    /**
     * The db.conf system property overrides the test resource, as in DbTestSupport, so both read
     * the same file.
     */
    private static String configPath() {
        return System.getProperty("db.conf", DbTestSupport.class.getResource("/db.conf").getPath());
    }

    @BeforeAll
    static void start() throws Exception {
        DbTestSupport.createSchema();
        DbConnection conn = DbTestSupport.open();
        try {
            // The second argument names a schema resource that adds the central tables next to the
            // local ones.
            DbSchema.create(conn, "/central-schema.sql");
        }
        finally {
            conn.close();
        }
        DbTestSupport.script("/central-sample.sql");
        DbTestSupport.sql("insert into Kasa (Numer, MagId, Nazwa) values (3, 2, 'Kasa 3')");
        ServerTestSupport.start();
    }

    @AfterAll
    static void stop() {
        ServerTestSupport.stop();
    }

    /**
     * Calls without a session; a reply with Result false fails the test and shows the whole reply.
     */
    private static JsonNode dbx(String function, String params) throws Exception {
        JsonNode reply = ServerTestSupport.post("dbx", function, params);
        assertTrue(reply.get("Result").asBoolean(), reply.toString());
        return reply;
    }

    @Test
    void headOfficeQueriesAnswerThroughTheServer() throws Exception {
        // With OnlyNonZeroStock one row remains, holding a stock of 24.
        JsonNode stock = dbx("readProductStock", "{\"ProductId\": \"5901234123457\", \"OnlyNonZeroStock\": true}").at("/Return/Stany");
        assertEquals(1, stock.size());
        assertEquals(24, stock.at("/0/Stan").asInt());
        // Warehouse 20 after TowId 1 gives two rows, the second for TowId 3.
        JsonNode all = dbx("readAllProductStock", "{\"MagId\": 20, \"LastTowId\": 1}").at("/Return/Stany");
        assertEquals(2, all.size());
        assertEquals(3, all.at("/1/TowId").asInt());
        assertEquals(3749.5, dbx("readCustomerSaleLimitInfo", "{\"CustomerId\": \"K100\"}").at("/Return/Pozostalo").asDouble());
        assertEquals("Otwarta", dbx("readMW", "{\"ShopNumber\": 2, \"PosNumber\": 3}").at("/Return/Stan").asText());
        // saveDocument returns its number under Params/Doc, not Return; the number is type, shop
        // and sequence, as the KP/5/n numbers below also show.
        assertEquals("FV/2/1", ServerTestSupport.post("dbx", "saveDocument",
                "{\"ShopNumber\": 2, \"Doc\": {\"DocType\": \"FV\", \"DocId\": \"A17\", \"PosNumber\": 3}}").at("/Params/Doc/DocNumber").asText());
        dbx("notifySavedDocument", "{\"ShopNumber\": 2, \"PosNumber\": 3, \"DocId\": \"A17\", \"LastUpdate\": \"2026-12-17 10:00:00\"}");
        DbConnection conn = DbTestSupport.open();
        try {
            // Only minutes are compared, so the seconds of the stored time do not matter.
            assertEquals("2026-12-17 10:00", DateTimeFactory.of(DbQuery.queryOne(conn, "select OstatniaZmiana from CentrDok where DokId = 'A17'",
                    DbQuery.newParams(), null, true).getDate("OstatniaZmiana")).format("yyyy-MM-dd HH:mm"));
        }
        finally {
            conn.close();
        }
    }

    @Test
    void aHeadOfficeDatabaseThatIsDownGivesResultFalseWithTheException() throws Exception {
        String down = Files.readString(Path.of(configPath()));
        // Method calls bind before +, so the port change applies only to the CentralDatabase copy.
        // The file holds the original sections, that copy with every port set to 1, an
        // AdminDatabase copy, and a Server section logging to the test directory.
        Path file = Files.writeString(Path.of("target", "ho-central-down.conf"), down + down.replace("Section: Database", "Section: CentralDatabase")
                .replaceAll("Port: *\\d+", "Port: 1") + down.replace("Section: Database", "Section: AdminDatabase")
                + "Section: Server\nPort: 0\nLogDir: target/test-logs\nRequestTimeout: 20\nEndSection\n");
        // The default server is stopped first and restarted in finally, so the other tests still
        // find it even if an assertion here fails.
        ServerTestSupport.stop();
        try {
            ServerTestSupport.start(file.toString());
            JsonNode reply = ServerTestSupport.post("dbx", "readMW", "{\"ShopNumber\": 2, \"PosNumber\": 3}");
            assertFalse(reply.get("Result").asBoolean());
            assertEquals(CentralDbException.class.getName(), reply.at("/Exception/Class").asText());
            // The failure reaches the client as Result false, carrying the exception's class name
            // and a message that starts with the server's central-database text.
            assertTrue(reply.at("/Exception/ErrorMsg").asText().startsWith("Błąd bazy centrali: "));
        }
        finally {
            ServerTestSupport.stop();
            ServerTestSupport.start();
        }
    }

    @Test
    void printerSessionIsRefusedByTheLicenceStandInAndTheOtherFunctionsAnswer() throws Exception {
        JsonNode start = ServerTestSupport.post("dbxprinter", "startDbxSessionAsPrinter", "{\"PrinterNr\": 3, \"ApplicationVersion\": [7, 2, 0, 1], "
                + "\"ApplicationType\": \"PcPos7\", \"ClientVerifyPassword\": \"wyzwanie\"}", "printer3");
        // The session start fails with the licence message, yet readMW and documentCounterRead
        // still answer under the same session name, with the counter reading 0.
        assertFalse(start.get("Result").asBoolean());
        assertEquals("Weryfikacja licencji klienta niedostępna: Serwer nie odpowiada", start.at("/Exception/ErrorMsg").asText());
        JsonNode mw = ServerTestSupport.post("dbxprinter", "readMW", "{\"ShopNumber\": 2, \"PosNumber\": 3}", "printer3");
        assertEquals("Otwarta", mw.at("/Return/Stan").asText());
        JsonNode counter = ServerTestSupport.post("dbxprinter", "documentCounterRead", "{\"DocType\": \"RECEIPT\", \"ExtType\": 0}", "printer3");
        assertEquals(0, counter.at("/Return/DocumentCounter").asInt());
    }

    private static int count(DataNode stock) {
        return stock.getArray("Stany").size();
    }

    @Test
    void stockIsReadInEveryShopOrOneWarehouseAndChangedAfterADate() throws Exception {
        // A direct link to the central tables that bypasses the server; it must be closed in
        // finally.
        ChainServerLink link = new ChainServerLink(config(), "Database");
        try {
            // Warehouse 0 reads every shop, giving two rows for the product; in warehouse 20 the
            // fourth flag changes the count from 1 to 0.
            assertEquals(2, count(link.readProductStock(0, "5901234123457", null, false, false)));
            assertEquals(1, count(link.readProductStock(20, "", 1, true, false)));
            assertEquals(0, count(link.readProductStock(20, "", 1, false, false)));
            // Only one row in warehouse 20 changed after the given day.
            assertEquals(1, count(link.readAllProductStock(20, null, DateTimeFactory.of(2026, 12, 12))));
        }
        finally {
            link.close();
        }
    }

    @Test
    void documentsAreNumberedPerShopAndTypeAndUnknownRowsAreErrors() throws Exception {
        ChainServerLink link = new ChainServerLink(config(), "Database");
        try {
            // Two KP documents for shop 5 get consecutive numbers, KP/5/1 and KP/5/2.
            for (int i = 1; i <= 2; i++) {
                DataMap doc = new DataMap();
                doc.put("DocType", "KP");
                doc.put("DocId", "N" + i);
                doc.put("PosNumber", 4);
                assertEquals("KP/5/" + i, link.readDocNumber(doc, 5).getString("DocNumber"));
            }
            // N2 was numbered for shop 5, so updating it under shop 3 throws, and so does reading
            // an unknown customer; an unknown POS state gives null instead.
            assertThrows(CentralDbException.class, () -> link.updateDocLastUpdate(5, 3, "N2", DateTimeFactory.now()));
            assertThrows(CentralDbException.class, () -> link.readCustomerLimitInfo("K999"));
            assertNull(link.readPosState(2, 4));
        }
        finally {
            link.close();
        }
    }
}
