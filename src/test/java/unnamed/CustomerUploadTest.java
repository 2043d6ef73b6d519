package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.ReceiptImportTest.list;
import static unnamed.ReceiptImportTest.map;

import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

class CustomerUploadTest {

    private static DataMap customer(String externalId, String name) {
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

    private static int count(DbConnection conn, String sql, int id) {
        return DbQuery.queryOne(conn, sql, DbQuery.singleParam("id", id), null, false).getInt("n");
    }

    @Test
    void aNewCustomerIsWrittenWithItsPartsAndUpdatedWhenSentAgain() throws Exception {
        DbTestSupport.createSchema();
        ConfigStore file = ConfigLoader.load(System.getProperty("db.conf", DbTestSupport.class.getResource("/db.conf").getPath()));
        MemoryConfig config = new MemoryConfig();
        for (String key : new String[] {"Host", "Port", "Database", "User", "Password"}) {
            config.writeString("Database", key, file.readString("Database", key));
        }
        config.writeBoolean("Database", "CardLicensePlates", true);
        CashDeskStore store = new CashDeskStore(config, "Database");

        DataNode ids = store.getTotals(customer("", "Jan Kowalski"));
        int id = Integer.parseInt(ids.getString("CustomerExtId"));
        DataNode account = (DataNode) ids.getArray("AccountExt").get(0);
        DataNode card = (DataNode) account.getArray("CustomerCard").get(0);
        assertEquals(id + ":3", ((DataNode) ids.getArray("ConsentStatusExt").get(0)).getString("ConsentStatusExternalId"));

        DbConnection conn = store.getConnection();
        DataNode row = DbQuery.queryOne(conn, "select * from Kontrahent where KontrId = :id", DbQuery.singleParam("id", id), null, false);
        assertEquals("Gdańsk", row.getString("Miasto"));
        assertEquals("K-001", row.getString("KodKarty"));
        assertEquals("ReceiverDefaultTradeLevel=2;LoyaltyPoints=40", row.getString("Atrybuty"));
        assertEquals("pomorskie", DbQuery.queryOne(conn, "select Wartosc from AtrybutKontr where KontrId = :id and Typ = 1", DbQuery.singleParam("id", id), null, false).getString("Wartosc"));
        assertEquals("ZgodaPrzetwarzania=1", DbQuery.queryOne(conn, "select Wartosc from AtrybutKontr where KontrId = :id and Typ = 7", DbQuery.singleParam("id", id), null, false).getString("Wartosc"));
        assertEquals(1, count(conn, "select count(*) as n from KontoKontr where KontrId = :id and KontoId = " + account.getString("AccountExtId"), id));
        // the card plate is bound to the card stored for the input's CustomerCardId 55
        assertEquals(Integer.parseInt(card.getString("CustomerCardExtId")),
                DbQuery.queryOne(conn, "select KartaId from KartaNrRejestracyjny where KontrId = :id", DbQuery.singleParam("id", id), null, false).getInt("KartaId"));
        assertEquals(2, count(conn, "select count(*) as n from NrRejestracyjny where KontrId = :id", id));
        assertEquals(1, count(conn, "select count(*) as n from KontrTypOsoby where KontrId = :id and TypOsobyId = 2", id));
        assertEquals(1, count(conn, "select count(*) as n from KierowcaKontr where KontrId = :id", id));

        // sent again under its id: updated, with nothing added twice
        DataMap again = customer(String.valueOf(id), "Jan Nowak");
        again.put("persontypes", list());
        again.put("consents", list(map("ConsentId", 9, "ConsentExternalId", "3", "Status", 1, "Time", "2026-01-10 10:00", "Version", "1",
                "ConsentStatusLastUpdate", "2026-01-10 10:00:00")));
        again.put("accounts", list());
        again.put("LicensePlates", list(map("plateType", 0, "numberformat", "WA 12345", "numberOrg", "WA12345", "customercardid", null)));
        DataNode second = store.getTotals(again);
        assertEquals(String.valueOf(id), second.getString("CustomerExtId"));
        assertFalse(second.has("ConsentStatusExt"));
        assertEquals("Jan Nowak", DbQuery.queryOne(conn, "select Nazwa from Kontrahent where KontrId = :id", DbQuery.singleParam("id", id), null, false).getString("Nazwa"));
        assertEquals(0, count(conn, "select count(*) as n from KontrTypOsoby where KontrId = :id", id));
        assertEquals(0, count(conn, "select count(*) as n from KartaNrRejestracyjny where KontrId = :id", id));
        assertEquals(1, count(conn, "select count(*) as n from NrRejestracyjny where KontrId = :id", id));
        assertEquals(1, count(conn, "select count(*) as n from KierowcaKontr where KontrId = :id", id));
        store.disconnect();
    }
}
