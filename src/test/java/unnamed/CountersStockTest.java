/*
 * Tests document counters, stock quantity locks, exchange objects and airport data, both through
 * the running dbx server and directly on a CashDeskStore. The schema and the server are set up
 * once. Before each test a new store connection runs counters-data.sql and commits it; after each
 * test it disconnects.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import pl.com.galnolix.pos72db.DocumentType;

/**
 * Document counters, stock locks and the utility reads on counters-data.sql, through the running
 * server and directly on CashDeskStore.
 */
class CountersStockTest {

    /**
     * A new store is opened before each test, so no test reuses another's connection.
     */
    private CashDeskStore store;

    @BeforeAll
    static void start() throws Exception {
        DbTestSupport.createSchema();
        ServerTestSupport.start();
    }

    @AfterAll
    static void stop() {
        ServerTestSupport.stop();
    }

    @BeforeEach
    void open() throws IOException, SQLException {
        store = new CashDeskStore(HeadOfficeTest.config(), "Database");
        // The whole script runs as one statement string. The commit lets other connections, the
        // server's among them, see its rows.
        try (Statement stmt = store.getConnection().getConnection().createStatement()) {
            stmt.execute(new String(CountersStockTest.class.getResourceAsStream("/counters-data.sql").readAllBytes(), StandardCharsets.UTF_8));
            store.getConnection().commit();
        }
    }

    @AfterEach
    void close() {
        store.disconnect();
    }

    private static JsonNode dbx(String function, String params) throws Exception {
        JsonNode reply = ServerTestSupport.post("dbx", function, params);
        // A reply without Result counts as success and only an explicit false fails.
        // readAirportData answers with a bare array, which has no Result field.
        assertNotEquals(false, reply.path("Result").asBoolean(true), reply.toString());
        return reply;
    }

    /**
     * more is a JSON fragment starting with a comma, or empty, appended after TowId and quantity.
     */
    private static JsonNode quantity(String function, int towId, int quantity, String more) throws Exception {
        return dbx(function, "{\"TowId\": " + towId + ", \"quantity\": " + quantity + more + "}").get("Return");
    }

    @Test
    void countersAndStockLocksOfTwoProductsThroughTheServer() throws Exception {
        // IncAndRead raises the counter before returning it, 1 then 2; Read returns the current
        // value, 2, without raising it.
        assertEquals(1, dbx("documentCounterIncAndRead", "{\"DocType\": \"INVOICE\", \"ExtType\": 0}").at("/Return/DocumentCounter").asInt());
        assertEquals(2, dbx("documentCounterIncAndRead", "{\"DocType\": \"INVOICE\", \"ExtType\": 0}").at("/Return/DocumentCounter").asInt());
        assertEquals(2, dbx("documentCounterRead", "{\"DocType\": \"INVOICE\", \"ExtType\": 0}").at("/Return/DocumentCounter").asInt());

        String notNegative = ", \"negativeQuantityAllowed\": false";
        assertFalse(quantity("quantityIsAvailable", 2, 3, "").get("quantityIsAvailable").asBoolean());
        // With negativeQuantityAllowed false, a lock on product 2 that its stock cannot cover is
        // refused, while product 1 can lock 3.
        assertFalse(quantity("quantityLock", 2, 3, notNegative).get("quantityIsAvailable").asBoolean());
        assertTrue(quantity("quantityLock", 1, 3, notNegative).get("quantityIsAvailable").asBoolean());
        assertFalse(quantity("quantityIsAvailable", 1, 8, "").get("quantityIsAvailable").asBoolean());
        quantity("quantityUnlock", 1, 1, "");
        quantity("quantityRemoveLocked", 1, 2, "");
        // Unlocking 1 and removing the 2 still locked leaves product 1 at 8, and all 8 are
        // available, so no quantity stays locked.
        assertEquals(8, dbx("quantityRead", "{\"TowId\": 1}").at("/Return/quantity").asInt());
        assertTrue(quantity("quantityIsAvailable", 1, 8, "").get("quantityIsAvailable").asBoolean());
        quantity("quantityRemove", 2, 1, ", \"IsIncome\": false, \"PurchasePrice\": 0");
        assertEquals(0, dbx("quantityRead", "{\"TowId\": 2}").at("/Return/quantity").asInt());
    }

    @Test
    void dataExchangeObjectAndAirportDataThroughTheServer() throws Exception {
        JsonNode object = dbx("dataExchangeObject", "{\"ObjectName\": \"Kasjer\"}").get("Return");
        assertEquals("Anna", object.get("Imie").asText());
        assertEquals("7", object.get("Numer").asText());
        JsonNode airports = dbx("readAirportData", "{\"AirportDataType\": 2, \"OnlyActive\": true}");
        // readAirportData returns a bare array; with type 2 and only active ones it holds a single
        // airport.
        assertEquals(1, airports.size());
        assertEquals("Warszawa Chopin", airports.at("/0/Nazwa").asText());
        assertEquals("Brak obiektu wymiany danych: Brak", ServerTestSupport.post("dbx", "dataExchangeObject", "{\"ObjectName\": \"Brak\"}")
                .at("/Exception/ErrorMsg").asText());
    }

    @Test
    void eachExtTypeCountsAloneAndANegativeLockOrAnIncomeChangesTheStock() {
        store.nextDocumentCounter(DocumentType.RECEIPT, 0);
        // Each ExtType has its own counter: ext 1 starts at 1 although ext 0 was just raised.
        // PAY_IN, never raised, reads 0.
        assertEquals(1, store.nextDocumentCounter(DocumentType.RECEIPT, 1));
        assertEquals(0, store.getDocumentCounter(DocumentType.PAY_IN, 0));

        DecimalValue three = DecimalValues.of(3);
        // With negative quantities allowed, locking 3 on product 2 succeeds even when its stock
        // cannot cover it. After that, not even zero counts as available until the lock is
        // released.
        assertTrue(store.lockQuantity(2, three, true));
        assertFalse(store.isQuantityAvailable(2, DecimalValues.ZERO));
        store.unlockQuantity(2, three);
        // An income change adds 4 to product 9, and all 4 are then available.
        store.changeStock(9, DecimalValues.of(4), true, DecimalValues.of(2));
        assertTrue(store.isQuantityAvailable(9, DecimalValues.of(4)));
        assertTrue(store.isQuantityAvailable(2, DecimalValues.of(1)));
    }

    @Test
    void airportDataChangedAfterADateIncludesInactiveOnes() {
        // With OnlyActive false and a date, only airports changed after that date come back,
        // inactive ones included; here that is just KRK.
        Cursor changed = store.readAirportData(StationType.AIRPORT, DateTimeFactory.of(2026, 1, 15), false);
        assertEquals("KRK", changed.next().getString("Kod"));
        assertFalse(changed.hasNext());
    }
}
