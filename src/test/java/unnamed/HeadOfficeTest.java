package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ChainServerLink over the head-office tables (central-schema.sql, filled from central-sample.sql)
 * in the test database.
 */
class HeadOfficeTest {

    static ConfigStore config() {
        return ConfigLoader.load(System.getProperty("db.conf", DbTestSupport.class.getResource("/db.conf").getPath()));
    }

    @BeforeAll
    static void fill() throws IOException, SQLException {
        DbConnection conn = DbTestSupport.open();
        try (Statement stmt = conn.getConnection().createStatement()) {
            DbSchema.create(conn, "/central-schema.sql");
            stmt.execute(new String(HeadOfficeTest.class.getResourceAsStream("/central-sample.sql").readAllBytes(), StandardCharsets.UTF_8));
            conn.commit();
        }
        finally {
            conn.close();
        }
    }

    private static int count(DataNode stock) {
        return stock.getArray("Stany").size();
    }

    private static DataNode row(DataNode stock, int i) {
        return (DataNode) stock.getArray("Stany").get(i);
    }

    @Test
    void stockIsReadByShopOrWarehouseAndInBatchesAfterTheLastProduct() throws Exception {
        ChainServerLink link = new ChainServerLink(config(), "Database");
        try {
            assertEquals(2, count(link.readProductStock(0, "5901234123457", null, false, false)));
            DataNode nonZero = link.readProductStock(0, "5901234123457", null, false, true);
            assertEquals(1, count(nonZero));
            assertEquals(1, row(nonZero, 0).getInt("SklepNr"));
            assertEquals(1, count(link.readProductStock(20, "", 1, true, false)));
            assertEquals(0, count(link.readProductStock(20, "", 1, false, false)));

            DataNode all = link.readAllProductStock(20, 1, null);
            assertEquals(2, count(all));
            assertEquals(3, row(all, 1).getInt("TowId"));
            assertEquals(1, count(link.readAllProductStock(20, null, DateTimeFactory.of(2026, 12, 12))));
        }
        finally {
            link.close();
        }
    }

    @Test
    void documentsAreNumberedPerShopAndTypeAndOnlyKnownOnesAreStamped() throws Exception {
        ChainServerLink link = new ChainServerLink(config(), "Database");
        try {
            for (int i = 1; i <= 2; i++) {
                DataMap doc = new DataMap();
                doc.put("DocType", "KP");
                doc.put("DocId", "N" + i);
                doc.put("PosNumber", 4);
                assertEquals("KP/5/" + i, link.readDocNumber(doc, 5).getString("DocNumber"));
            }
            link.updateDocLastUpdate(5, 4, "N2", DateTimeFactory.now());
            assertThrows(CentralDbException.class, () -> link.updateDocLastUpdate(5, 3, "N2", DateTimeFactory.now()));
            assertThrows(CentralDbException.class, () -> link.readCustomerLimitInfo("K999"));
            assertNull(link.readPosState(2, 4));
        }
        finally {
            link.close();
        }
    }
}
