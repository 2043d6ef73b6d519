/*
 * Checks that CashDeskSession gathers a register's day from receipt, deleted-item, VAT and
 * withdrawal payloads. It saves the day as one document with hourly basket notes, a VAT split and
 * currency rows, and it restores state from a snapshot. A second session opened for the same day
 * and register loads the saved document and continues it, and a malformed basket note makes
 * opening fail. The helpers build DataMap and JsonArray payloads in the shape the session reads.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import org.junit.jupiter.api.Test;

class CashDeskSessionTest {

    /**
     * Every receipt time is built on this day.
     */
    private static final ChangeDate DAY = DateTimeFactory.of(2026, 5, 4);

    /**
     * Matches the Kasa row with Numer 3 that the test inserts.
     */
    private static final int REGISTER = 3;

    private static BigDecimal dec(String value) {
        return new BigDecimal(value);
    }

    /**
     * Arguments alternate key and value; keys must be Strings, and an odd count throws at pairs[i
     * + 1].
     */
    private static DataMap map(Object... pairs) {
        DataMap map = new DataMap();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static JsonArray list(Object... items) {
        JsonArray list = new JsonArray(ParamType.STRUCT);
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    /**
     * Only hour and minute are set; every other field comes from DAY.toDate() in the default time
     * zone.
     */
    private static java.util.Date at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTime(DAY.toDate());
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    /** A receipt paid in cash, and with euros when eur is given (value in zloty, amount in euro). */
    private static DataMap receipt(int hour, int minute, String total, int items, String eurValue, String eur) {
        JsonArray docItems = list();
        // Each item adds 1.00 brutto, so items sets the basket quantity.
        for (int i = 0; i < items; ++i) {
            docItems.add(map("totalbrutto", dec("1.00")));
        }
        // The zloty cash part is the total less the euro value: 12.30 with 8.00 paid in euro
        // leaves 4.30 cash.
        BigDecimal cash = eurValue == null ? dec(total) : dec(total).subtract(dec(eurValue));
        // The default currency entry holds the cash payment; the EUR entry uses CurrencyExtId 2
        // and rate 4.00, matching the Waluta row inserted in the test.
        JsonArray currencies = list(map("IsDefault", true, "Total", cash, "Change", dec("0"),
                "PaymentForms", list(map("paymentformtype", 0, "Value", cash, "Change", dec("0")))));
        if (eurValue != null) {
            currencies.add(map("IsDefault", false, "CurrencyExtId", "2", "CurrencyRate", dec("4.00"), "Total", dec(eurValue),
                    "Change", dec("0"), "TotalInCurrency", dec(eur), "ChangeInCurrency", dec("0"), "PaymentForms", list()));
        }
        // Net is the total divided by 1.23 to two places, half up: 24.60 gives 20.00 and VAT 4.60.
        BigDecimal netto = dec(total).divide(dec("1.23"), 2, java.math.RoundingMode.HALF_UP);
        return map("IsDocUpdated", 0, "DateTime", at(hour, minute), "DocItems", docItems, "DeletedDocItems", list(),
                "BillInfo", list(), "VatRateInfo", list(), "CurrencyInfo", currencies,
                "TotalNetto", netto, "TotalVat", dec(total).subtract(netto), "TotalToPay", dec(total), "TotalDiscount", dec("0"),
                "DepositSold", dec("0"), "DepositReturned", dec("0"), "SprzedazOpakCenaMag", dec("0"), "ZwrotOpakCenaMag", dec("0"));
    }

    private static CashDeskSession open() throws CashDeskException {
        // Each call opens a new connection and a new session for DAY and REGISTER; once a document
        // for them is saved, a new session continues it.
        return new CashDeskSession(DAY, REGISTER, false, LogFactory.createLogger("kasa", System.getProperty("java.io.tmpdir"), 100000, 1, Level.INFO),
                DbTestSupport.open(), "Kasa 3");
    }

    private static String note(DbConnection conn, int docId, int kind) {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("dokid", docId));
        params.add(DbQuery.param("znaczenie", kind));
        return DbQuery.queryOne(conn, "select Tekst from TekstDok where DokId = :dokid and Znaczenie = :znaczenie", params, null, false).getString("Tekst");
    }

    private static DataNode row(DbConnection conn, String sql, int docId) {
        return DbQuery.queryOne(conn, sql, DbQuery.singleParam("dokid", docId), null, false);
    }

    @Test
    void daysTakingsAreGroupedSavedAndLoadedBack() throws Exception {
        // The schema comes first; the Kasa and Waluta rows are what the session and the euro
        // payments refer to.
        DbTestSupport.createSchema();
        DbConnection conn = DbTestSupport.open();
        DbQuery.execute(conn, "insert into Kasa (Numer, Stanowisko, Nazwa) values (3, 'K3', 'Kasa 3')", DbQuery.newParams(), "", false);
        DbQuery.execute(conn, "insert into Waluta (WalId, Nazwa) values (2, 'EUR')", DbQuery.newParams(), "", true);

        CashDeskSession session = open();
        session.addProducts(receipt(10, 15, "24.60", 2, null, null));
        session.addProducts(receipt(10, 40, "12.30", 1, "8.00", "2.00"));
        session.addProducts(receipt(12, 5, "50.00", 3, "20.00", "5.00"));
        session.addDeletedItems(map("DeletedDocItems", list(map("totalbrutto", dec("3.50")))));
        session.addVatReport(map("vatInfo", list(map("vatExtId", "23", "Brutto", dec("86.90"), "vatValue", dec("16.25")),
                map("vatExtId", "8", "Brutto", dec("10.80"), "vatValue", dec("0.80")))));
        session.addWithdrawals(map("CurrencyInfo", list(map("IsDefault", true, "Total", dec("30.00")))));
        session.save(conn);
        conn.commit();
        session.saveSnapshot();
        // a receipt after the snapshot is dropped by restoreSnapshot
        session.addProducts(receipt(13, 0, "99.00", 1, "40.00", "10.00"));
        session.restoreSnapshot();
        int docId = session.getDocId();
        // The 13:00 receipt is gone after restoreSnapshot, leaving three.
        assertEquals(3, session.deskState.getReceiptCount());

        // hourly baskets (note 40 + hour): sum/receipts/items
        assertEquals("36.90/2/3", note(conn, docId, 50));
        // The 12:05 receipt alone goes to note 52.
        assertEquals("50.00/1/3", note(conn, docId, 52));
        DataNode vat23 = row(conn, "select * from RozbicieDok where DokId = :dokid and Stawka = 23", docId);
        // Net for rate 23 is brutto less VAT: 86.90 - 16.25 = 70.65.
        assertEquals(0, dec("70.65").compareTo(vat23.getDecimal("Netto")));
        assertEquals(0, dec("16.25").compareTo(vat23.getDecimal("Podatek")));
        DataNode eur = row(conn, "select * from DokWaluta where DokId = :dokid", docId);
        // The euro parts add up: 8.00 + 20.00 = 28.00 zloty and 2.00 + 5.00 = 7.00 euro.
        assertEquals(0, dec("28.00").compareTo(eur.getDecimal("Kwota")));
        assertEquals(0, dec("7.00").compareTo(eur.getDecimal("KwotaWal")));
        assertEquals("400;2800;", note(conn, docId, 64));
        DataNode doc = row(conn, "select * from Dok where DokId = :dokid", docId);
        // Razem is 24.60 + 12.30 + 50.00 = 86.90, and Gotowka is that less the 28.00 paid in euro,
        // 58.90.
        assertEquals(0, dec("86.90").compareTo(doc.getDecimal("Razem")));
        assertEquals(0, dec("58.90").compareTo(doc.getDecimal("Gotowka")));
        // StanKasy is expected at minus the 30.00 withdrawal.
        assertEquals(0, dec("-30.00").compareTo(doc.getDecimal("StanKasy")));
        assertEquals(1, doc.getInt("IlAnulowanych"));
        assertEquals(1, doc.getInt("IlStorno"));
        // The stored receipt counter matches the three receipts.
        assertEquals("3", DbQuery.queryOne(conn, "select Wartosc from StanKasy where Nazwa = 'STAN_KASY_PARAGONOW'", DbQuery.newParams(), null, false).getString("Wartosc"));

        // loaded back, the day goes on where it stopped
        CashDeskSession reloaded = open();
        assertEquals(docId, reloaded.getDocId());
        assertEquals(3, reloaded.deskState.getReceiptCount());
        // The cash balance survives the reload unchanged.
        assertEquals(0, session.deskState.getCashBalance().compareTo(reloaded.deskState.getCashBalance()));
        reloaded.addProducts(receipt(10, 55, "1.10", 1, "4.00", "1.00"));
        reloaded.save(conn);
        reloaded.save(conn); // nothing changed since the last save
        conn.commit();
        // The 10:55 receipt joins hour 10: 36.90 + 1.10 = 38.00, three receipts, four items; hour
        // 12 is untouched and the euro sum grows by 4.00 to 32.00.
        assertEquals("38.00/3/4", note(conn, docId, 50));
        assertEquals("50.00/1/3", note(conn, docId, 52));
        assertEquals(0, dec("32.00").compareTo(row(conn, "select * from DokWaluta where DokId = :dokid", docId).getDecimal("Kwota")));
        assertEquals(4, row(conn, "select * from Dok where DokId = :dokid", docId).getInt("IlParagonow"));

        // a stored basket that is not sum/count/quantity, or not numbers, fails the load
        for (String text : new String[] {"38.00/3", "38.00/x/4"}) {
            ArrayList params = DbQuery.newParams();
            params.add(DbQuery.param("dokid", docId));
            params.add(DbQuery.param("tekst", text));
            DbQuery.execute(conn, "update TekstDok set Tekst = :tekst where DokId = :dokid and Znaczenie = 50", params, "", true);
            // text serves as the failure message; each open reads the corrupted note 50 and must
            // throw DataException.
            assertThrows(DataException.class, CashDeskSessionTest::open, text);
        }
        conn.close();
    }
}
