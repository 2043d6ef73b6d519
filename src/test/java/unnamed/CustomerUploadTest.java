/*
 * Uploads a full customer payload, built as nested DataMaps, through CashDeskStore.sendCustomer on
 * a store with CardLicensePlates on. The stored plates and the card-plate links are then checked
 * by SQL. A second upload under the returned id, with no accounts and only the type-0 plate,
 * exercises the removal path. It also checks that the upload leaves no extra database sessions
 * open.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.ReceiptImportTest.list;
import static unnamed.ReceiptImportTest.map;

import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

class CustomerUploadTest {

    /**
     * An empty externalId uploads a new customer. The type-1 plate's customercardid 55 matches the
     * CustomerCardId of the single card in cards, which is how the plate finds its card.
     */
    static DataMap customer(String externalId, String name) {
        return map("ExternalId", externalId, "name", name, "abbrevname", "Kowalski", "city", "Gdańsk", "zipcode", "80-001", "street", "Długa 1",
                "nip", "5260001246", "email", "jan@example.pl", "IsActive", 1, "IsCustomer", true, "DiscountRate", new BigDecimal("5.125"),
                "Cards", list(map("Lock", false, "Date", "2026-01-10", "CardCode", "K-001")),
                "wojewodztwo", "pomorskie", "ZgodaPrzetwarzania", true, "DefaultPriceLevel", 3, "LoyaltyPoints", 40,
                "accounts", list(map("AccountId", 1, "AccountExternalId", "", "AccountType", 1, "AccountBalance", new BigDecimal("12.50"), "AccountIsActive", 1,
                        "AccountInitialBalance", BigDecimal.ZERO, "AccountName", "Punkty", "AccountLastUpdate", "2026-01-10 10:00:00",
                        "AccountLastUpdateBalance", "2026-01-10 10:00:00")),
                "cards", list(map("AccountId", 1, "CustomerCardId", 55, "CardExternalId", "", "cardtype", 1, "CardCode", "K-001", "validfrom", "2026-01-01",
                        "Date", "2026-01-10", "invalidated", null, "Owner", "Jan Kowalski", "desc1", "", "Desc2", "")),
                "persontypes", list(map("ExternalId", "2")),
                "consents", list(map("ConsentId", 9, "ConsentExternalId", "3", "Status", 1, "Time", "2026-01-10 10:00", "Version", "1",
                        "ConsentStatusLastUpdate", "2026-01-10 10:00:00")),
                "LicensePlateEditable", true,
                "LicensePlates", list(map("plateType", 0, "numberformat", "WA 12345", "numberOrg", "WA12345", "customercardid", null),
                        map("plateType", 1, "numberformat", "GD 777", "numberOrg", "GD777", "customercardid", "55")),
                "CarDriverNames", list("Jan Kowalski"));
    }

    /**
     * Runs a count query bound to :id and returns its column n.
     */
    private static int count(DbConnection conn, String sql, int id) {
        return DbQuery.queryOne(conn, sql, DbQuery.singleParam("id", id), null, false).getInt("n");
    }

    /** Client sessions on the test database, once those of closed connections have ended. */
    private static int sessions(DbConnection conn) throws InterruptedException {
        // Waiting lets backends of connections that just closed leave pg_stat_activity before
        // counting.
        Thread.sleep(500);
        return DbQuery.queryOne(conn, "select count(*) as n from pg_stat_activity where datname = current_database() and backend_type = 'client backend'", DbQuery.newParams(), null, true).getInt("n");
    }

    /**
     * With card plates on, a plate of type 1 is bound to the card stored for its customercardid and
     * written with its plain number; an editable resend without it removes both.
     */
    @Test
    void cardPlatesAreBoundToTheStoredCard() throws Exception {
        DbTestSupport.createSchema();
        ConfigStore file = ConfigLoader.load(System.getProperty("db.conf", DbTestSupport.class.getResource("/db.conf").getPath()));
        // Only the connection keys are copied from the file into memory, so CardLicensePlates can
        // be switched on without changing db.conf.
        MemoryConfig config = new MemoryConfig();
        for (String key : new String[] {"Host", "Port", "Database", "User", "Password"}) {
            config.writeString("Database", key, file.readString("Database", key));
        }
        config.writeBoolean("Database", "CardLicensePlates", true);
        CashDeskStore store = new CashDeskStore(config, "Database");

        DataNode ids = store.sendCustomer(customer("", "Jan Kowalski"));
        // sendCustomer returns the stored ids: CustomerExtId for the customer and, nested under
        // AccountExt and CustomerCard, the stored card's CustomerCardExtId.
        int id = Integer.parseInt(ids.getString("CustomerExtId"));
        DataNode card = (DataNode) ((DataNode) ids.getArray("AccountExt").get(0)).getArray("CustomerCard").get(0);
        DbConnection conn = store.getConnection();
        // The link holds the card's stored id, not the 55 sent as CustomerCardId.
        assertEquals(Integer.parseInt(card.getString("CustomerCardExtId")),
                DbQuery.queryOne(conn, "select KartaId from KartaNrRejestracyjny where KontrId = :id", DbQuery.singleParam("id", id), null, false).getInt("KartaId"));
        // The type-1 plate is stored with its formatted number and Typ 1.
        assertEquals(1, count(conn, "select count(*) as n from NrRejestracyjny where KontrId = :id and Typ = 1 and NrSformatowany = 'GD 777'", id));

        DataMap again = customer(String.valueOf(id), "Jan Kowalski");
        // Emptying accounts and keeping only the type-0 plate drops the card and the card plate
        // from the editable resend.
        again.put("accounts", list());
        again.put("LicensePlates", list(map("plateType", 0, "numberformat", "WA 12345", "numberOrg", "WA12345", "customercardid", null)));
        int sessions = sessions(conn);
        store.sendCustomer(again);
        // the check of the given id closes its connection
        assertTrue(sessions(conn) <= sessions);
        assertEquals(0, count(conn, "select count(*) as n from KartaNrRejestracyjny where KontrId = :id", id));
        // Only the type-0 plate remains, and no card-plate link is left.
        assertEquals(1, count(conn, "select count(*) as n from NrRejestracyjny where KontrId = :id", id));
        store.disconnect();
    }
}
