package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import pl.com.galnolix.pos72db.DocumentType;

/**
 * CashDeskStore's document counters, stock locks and utility reads on counters-data.sql.
 */
class CountersStockTest {

    private CashDeskStore store;

    @BeforeAll
    static void schema() {
        DbTestSupport.createSchema();
    }

    static void fill(DbConnection conn) throws IOException, SQLException {
        try (Statement stmt = conn.getConnection().createStatement()) {
            stmt.execute(new String(CountersStockTest.class.getResourceAsStream("/counters-data.sql").readAllBytes(), StandardCharsets.UTF_8));
            conn.commit();
        }
    }

    @BeforeEach
    void open() throws IOException, SQLException {
        store = new CashDeskStore();
        store.connection = DbTestSupport.open();
        fill(store.connection);
    }

    @AfterEach
    void close() {
        store.connection.close();
    }

    private static DecimalValue qty(int n) {
        return DecimalValues.of(n);
    }

    @Test
    void countersGoUpOnlyWhenRaisedAndEachTypeAndExtTypeCountsAlone() {
        assertEquals(0, store.getDocumentCounter(DocumentType.INVOICE, 0));
        assertEquals(1, store.nextDocumentCounter(DocumentType.INVOICE, 0));
        assertEquals(2, store.nextDocumentCounter(DocumentType.INVOICE, 0));
        assertEquals(1, store.nextDocumentCounter(DocumentType.INVOICE, 1));
        assertEquals(2, store.getDocumentCounter(DocumentType.INVOICE, 0));
    }

    @Test
    void lockedStockIsNotFreeAndTooLittleStockIsLockedOnlyWhenNegativeIsAllowed() {
        assertFalse(store.isQuantityAvailableAllowingNegative(2, qty(3), false));
        assertTrue(store.isQuantityAvailableAllowingNegative(1, qty(3), false));
        assertFalse(store.isQuantityAvailable(1, qty(8)));
        store.increaseStock(1, qty(3));
        assertEquals(0, store.getStockQuantity(1).compareTo(qty(7)));
        assertTrue(store.isQuantityAvailable(1, qty(7)));

        assertTrue(store.isQuantityAvailableAllowingNegative(2, qty(3), true));
        store.decreaseStock(2, qty(3));
        store.changeStock(2, qty(1), false, qty(0));
        assertTrue(store.getStockQuantity(2).isZero());
        store.changeStock(9, qty(4), true, qty(2));
        assertTrue(store.isQuantityAvailable(9, qty(4)));
    }

    @Test
    void airportDataIsFilteredByTypeChangeAndActivityAndAnUnknownExchangeObjectIsAnError() {
        Cursor active = store.readAirportData(StationType.AIRPORT, null, true);
        assertEquals("WAW", active.next().getString("Kod"));
        assertFalse(active.hasNext());
        Cursor changed = store.readAirportData(StationType.AIRPORT, DateTimeFactory.of(2026, 1, 15), false);
        assertEquals("KRK", changed.next().getString("Kod"));
        assertFalse(changed.hasNext());

        DataMap params = new DataMap();
        params.put("ObjectName", "Brak");
        assertThrows(DbException.class, () -> store.readDataExchangeObject(params));
    }
}
