package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * DataSource over the status resource's HTTP transport into DataImporter, without a window.
 */
class StatusDataTest {
    StatusResourceStub stub;
    DataSource source;

    @BeforeEach
    void connect() throws Exception {
        stub = new StatusResourceStub().chain();
        AppSettings.load(new MemoryConfig());
        source = new DataSource("SCServer", "127.0.0.1", stub.port());
        AppContext.init(new DataImporter(), source, new ArrayList<DataSource>());
        RestartFlags.setGroupRestart(false);
        RestartFlags.setPosRestart(false);
        source.connect();
    }

    @AfterEach
    void stop() {
        stub.server.stop(0);
    }

    @Test
    void connectLoadsPosGroupsAndShops() {
        DataImporter importer = AppContext.getImporter();
        PosState pos = importer.getPosRegistry().get(202);
        assertEquals(202, pos.getNumber());
        assertEquals(12, pos.getAdvance().getShopId().intValue());
        assertEquals("PcPos7 Petrol", pos.getAdvance().getTypeName());
        assertEquals(4, importer.getPosRegistry().getAll().size());
        assertEquals(2, importer.getGroupList().size());
        assertEquals("[1, 2]", importer.getGroupList().get(0).getShopIds().toString());
        assertEquals("Południe", importer.getGroupList().get(1).getName());
        assertTrue(importer.getItemMap().get("2").isEnabled());
        assertFalse(importer.getItemMap().get("3").isEnabled());
    }

    @Test
    void refreshUpdatesShopsAndRaisesRestartFlags() throws Exception {
        stub.shops.set(0, StatusResourceStub.shop(1, 11, "Sklep Gdańsk", "Sopot", "MAG Gdańsk", "Sprzedaż"));
        source.refresh();
        assertEquals("Sopot", AppContext.getImporter().getItemMap().get("1").getSettings().getCity());
        assertFalse(RestartFlags.isRestartRequired());

        stub.pos.set(0, StatusResourceStub.pos(101, "Kasa A", 12, "PcPos7"));
        source.refresh();
        assertTrue(RestartFlags.isPosRestart());
        assertEquals(11, AppContext.getImporter().getPosRegistry().get(101).getAdvance().getShopId().intValue());

        stub.groups.remove(1);
        source.refresh();
        assertTrue(RestartFlags.isGroupRestart());
    }

    @Test
    void sessionsOfLoadedPosAreAppliedAndMarkedChanged() throws Exception {
        stub.session(101, 2, false, null);
        stub.session(102, 45, true, null);
        stub.session(201, 1, false, "Błąd zapisu");
        stub.session(999, 1, false, null);
        stub.sessions.get(999).put("ClientType", "Sklep");
        source.refresh(PosType.Pos);
        PosRegistry registry = AppContext.getImporter().getPosRegistry();
        assertEquals("[101, 102, 201]", new java.util.TreeSet<Integer>(registry.getChanged()).toString());
        assertFalse(registry.get(101).isValid());
        assertEquals(2, registry.get(101).getMinutesLate());
        assertTrue(registry.get(102).isValid());
        assertEquals("Błąd zapisu", registry.get(201).getLastError().getException().getMessage());
        assertEquals("SCServer", registry.get(201).getScServerName());
        assertNull(registry.get(202).getScServerName());
    }

    @Test
    void errorReplyAndMissingServerGiveTheirReasons() {
        stub.failing = true;
        assertEquals(SourceErrorReason.SERVER_ERROR, assertThrows(SourceException.class, () -> source.refresh()).getReason());
        stub.server.stop(0);
        assertEquals(SourceErrorReason.NO_CONNECTION, assertThrows(SourceException.class, () -> source.refresh(PosType.Pos)).getReason());
    }
}
