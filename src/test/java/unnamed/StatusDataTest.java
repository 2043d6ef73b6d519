/*
 * Exercises DataSource and DataImporter against the running server loaded with status-sample.sql,
 * without any window. Before each test a fresh schema is created and the server started, settings,
 * context and restart flags are reset, and the source connects; after each test the server stops.
 * The static helpers startServer, pos and closedPort are also called by StatusWindowTest. The
 * tests cover loading POS, groups and shops, refresh updates and restart flags, POS session state
 * after dbx calls, error reasons, and StoreFilter matching.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DataSource into DataImporter through the running server's status resource (status-sample.sql),
 * without a window.
 */
class StatusDataTest {
    DataSource source;

    /** A fresh schema with status-sample.sql, and the server on it; gives its port. */
    static int startServer() throws Exception {
        DbTestSupport.createSchema();
        DbTestSupport.script("/status-sample.sql");
        String url = ServerTestSupport.start();
        return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
    }

    /** Starts a session of POS number (one session per number), or sends one function in it. */
    static void pos(int number, String function) throws Exception {
        // Only startDbxSessionAsPrinter gets real parameters, with PrinterNr equal to the POS
        // number; any other function is sent "{}".
        pos(number, function, !function.equals("startDbxSessionAsPrinter") ? "{}" : "{\"PrinterNr\": " + number
                        + ", \"ApplicationVersion\": [7, 2, 0, 1], \"ApplicationType\": \"PcPos7\", \"ClientVerifyPassword\": \"\", "
                        + "\"PosPremiumInvoiceIndependent\": false, \"PosPremiumPaymentInOutIndependent\": false}");
    }

    static void pos(int number, String function, String params) throws Exception {
        // The session id "pos" + number makes each POS number keep one session on the server, so
        // later calls for the same number continue the session started earlier.
        ServerTestSupport.post("dbx", function, params, "pos" + number);
    }

    static int closedPort() throws Exception {
        // Binding port 0 takes a free port, and the socket is closed when the try block ends, so
        // the returned port normally has no listener; tests use it as an unreachable server.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeEach
    void connect() throws Exception {
        source = new DataSource("SCServer", "127.0.0.1", startServer());
        // Settings from an empty config, a new importer with no other sources, and cleared flags
        // keep state from earlier tests out of this one.
        AppSettings.load(new MemoryConfig());
        AppContext.init(new DataImporter(), source, new ArrayList<DataSource>());
        RestartFlags.setGroupRestart(false);
        RestartFlags.setPosRestart(false);
        source.connect();
    }

    @AfterEach
    void stop() {
        ServerTestSupport.stop();
    }

    @Test
    void connectLoadsPosGroupsAndShops() {
        DataImporter importer = AppContext.getImporter();
        PosState pos = importer.getPosRegistry().get(102);
        assertEquals(102, pos.getNumber());
        assertEquals(11, pos.getAdvance().getShopId().intValue());
        assertEquals("MiniMarket", pos.getAdvance().getTypeName());
        assertEquals(4, importer.getPosRegistry().getAll().size());
        assertEquals("Południe", importer.getGroupList().get(1).getName());
        assertEquals("[1, 2]", importer.getGroupList().get(0).getShopIds().toString());
        assertEquals(12, importer.getItemMap().get("2").getWarehouseId().intValue());
        assertTrue(importer.getItemMap().get("2").isEnabled());
        assertFalse(importer.getItemMap().get("3").isEnabled());
    }

    @Test
    void refreshUpdatesShopsAndRaisesRestartFlags() throws Exception {
        DbTestSupport.sql("update Sklep set Miasto = 'Sopot' where NrSklepu = 1");
        source.refresh();
        assertEquals("Sopot", AppContext.getImporter().getItemMap().get("1").getSettings().getCity());
        // A changed shop city updates the loaded shop but raises no restart flag.
        assertFalse(RestartFlags.isRestartRequired());

        DbTestSupport.sql("update Kasa set MagId = 12 where Numer = 101");
        source.refresh();
        assertTrue(RestartFlags.isPosRestart());
        // Moving POS 101 to another warehouse raises the POS restart flag, while the registry
        // still reports shop 11 for it.
        assertEquals(11, AppContext.getImporter().getPosRegistry().get(101).getAdvance().getShopId().intValue());

        DbTestSupport.sql("delete from GrupySklepow where ParNazwa = 'SCOUNTPołudnie'");
        source.refresh();
        // Removing a group row raises the group restart flag.
        assertTrue(RestartFlags.isGroupRestart());
    }

    @Test
    void sessionsOfLoadedPosAreAppliedAndMarkedChanged() throws Exception {
        // POS 101 and 201 start sessions; 201 then calls an unsupported function and sends a
        // client time far from the server's clock; 102 never connects.
        pos(101, "startDbxSessionAsPrinter");
        pos(201, "startDbxSessionAsPrinter");
        pos(201, "readNothing");
        pos(201, "sendAndReadTime", "{\"ClientTime\": \"2026-01-02 03:04:05\"}");
        source.refresh(PosType.Pos);
        PosRegistry registry = AppContext.getImporter().getPosRegistry();
        // The TreeSet sorts the changed numbers so the string comparison does not depend on set
        // order.
        assertEquals("[101, 201]", new TreeSet<Integer>(registry.getChanged()).toString());
        assertFalse(registry.get(101).isDisconnected());
        assertTrue(registry.get(102).isDisconnected());
        assertEquals("Funkcja nie obsługiwana: readNothing", registry.get(201).getLastError().getException().getMessage());
        assertEquals("SCServer", registry.get(201).getScServerName());
        // Only 201 sent a client time, so only 201 carries the time-difference warning.
        assertTrue(registry.get(201).getWarning().startsWith("UWAGA! Czas lokalny kasy różni się od czasu serwera o więcej niż 5 min."));
        assertEquals(null, registry.get(101).getWarning());
    }

    @Test
    void errorReplyAndMissingServerGiveTheirReasons() throws Exception {
        // Without the table the server answers with an error, which should surface as
        // SERVER_ERROR; a port with no listener should give NO_CONNECTION instead.
        DbTestSupport.sql("drop table GrupySklepow");
        assertEquals(SourceErrorReason.SERVER_ERROR, assertThrows(SourceException.class, () -> source.refresh()).getReason());
        DataSource missing = new DataSource("Serwer3", "127.0.0.1", closedPort());
        assertEquals(SourceErrorReason.NO_CONNECTION, assertThrows(SourceException.class, () -> missing.refresh(PosType.Pos)).getReason());
    }

    @Test
    void shopConditionsMatchWarehouseAndRole() {
        DataMap row = new DataMap();
        row.put("NrSklepu", 5);
        row.put("Magazyn", "MAG 5");
        row.put("Rola", "Hurt");
        ItemRecord shop = new ItemRecord(row);
        StoreFilter filter = new StoreFilter();
        // The city filter is matched against the Magazyn value here. Clearing the role filter with
        // null drops the role condition, so the final rejection comes from the warehouse mismatch
        // alone.
        filter.setCityFilter(StoreFilter.createCityFilter(Set.of("MAG 5")));
        filter.setRoleFilter(StoreFilter.createRoleFilter(Set.of("Hurt")));
        assertTrue(filter.acceptsShop(shop));
        filter.setRoleFilter(StoreFilter.createRoleFilter(Set.of("Sprzedaż")));
        assertFalse(filter.acceptsShop(shop));
        filter.setRoleFilter(null);
        filter.setCityFilter(StoreFilter.createCityFilter(Set.of("MAG 6")));
        assertFalse(filter.acceptsShop(shop));
    }
}
