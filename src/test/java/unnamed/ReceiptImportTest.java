/*
 * Imports receipts and bill payments as DataMaps through importers chosen by write mode, then
 * checks the rows in Paragon, Dok and PozDok. Before each test the schema is recreated, a session
 * is opened and two registers (numbers 3 and 4) and user 7 are inserted. The sql and decimal
 * helpers each take and close their own connection. The map, list, item and receipt helpers build
 * the nested input, with totals derived from quantities and prices.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.logging.Level;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReceiptImportTest {

    /**
     * Logs go to the system temp directory at INFO level.
     */
    private static final AppLogger LOG = LogFactory.createLogger("import", System.getProperty("java.io.tmpdir"), 100000, 1, Level.INFO);

    private DbSession db;

    @BeforeEach
    void fill() {
        DbTestSupport.createSchema();
        // The db.conf system property, when set, replaces the bundled resource path.
        db = new DbSession(ConfigLoader.load(System.getProperty("db.conf", DbTestSupport.class.getResource("/db.conf").getPath())), "Database");
        sql("insert into Kasa (Numer, Stanowisko, Nazwa) values (3, 'K3', 'Kasa 3')");
        sql("insert into Kasa (Numer, Stanowisko, Nazwa) values (4, 'K4', 'Kasa 4')");
        sql("insert into Uzytkownik (UzId, NrKasjera) values (7, 5)");
    }

    private void sql(String text) {
        DbConnection conn = db.getConnection();
        DbQuery.execute(conn, text, DbQuery.newParams(), "", true);
        conn.close();
    }

    private BigDecimal decimal(String text) {
        DbConnection conn = db.getConnection();
        try {
            BigDecimal value = DbQuery.queryOne(conn, text, DbQuery.newParams(), null, false).getDecimal("v");
            // A SQL null, such as a sum over no rows, becomes zero; trailing zeros are stripped so
            // the failure messages stay short.
            return value == null ? BigDecimal.ZERO : value.stripTrailingZeros();
        }
        finally {
            conn.close();
        }
    }

    private static void assertAmount(BigDecimal expected, BigDecimal actual) {
        // compareTo ignores scale, so an expected 10 matches a stored 10.00.
        assertEquals(0, expected.compareTo(actual), "expected " + expected + " but was " + actual);
    }

    /**
     * Pairs alternate key and value; an odd count throws on the last key, and a key that is not a
     * String fails the cast.
     */
    static DataMap map(Object... pairs) {
        DataMap map = new DataMap();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static JsonArray list(Object... items) {
        JsonArray list = new JsonArray(ParamType.STRUCT);
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    static DataMap item(int product, String quantity, String price, String discount) {
        // The line total is quantity times price minus discount, for example 2 × 5.00 − 0 = 10.00,
        // and the VAT rate is always 23.
        BigDecimal total = new BigDecimal(quantity).multiply(new BigDecimal(price)).subtract(new BigDecimal(discount));
        return map("ProductExtId", String.valueOf(product), "quantity", new BigDecimal(quantity), "price", new BigDecimal(price),
                "discount", new BigDecimal(discount), "totalbrutto", total, "VatRateExtId", "23");
    }

    /** A receipt of today at 10:nr, paid in cash and by card (type 1). */
    static DataMap receipt(int nr, String cash, String card, String discount, DataMap... items) {
        // The time is today at 10:nr, with seconds taken from now; a lenient Calendar rolls an nr
        // above 59 into the next hour.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, nr);
        BigDecimal total = new BigDecimal(cash).add(new BigDecimal(card));
        // Net is derived from a 23% rate: a total of 10.00 gives 1000.00 / 123 = 8.13 (HALF_UP),
        // so TotalVat is 1.87.
        BigDecimal netto = total.multiply(new BigDecimal("100")).divide(new BigDecimal("123"), 2, java.math.RoundingMode.HALF_UP);
        // localposid 3 and OperatorExtId 7 match the register and user inserted by fill; payment
        // form 0 holds the cash part and form 1 the card part.
        return map("DateTime", c.getTime(), "SystemNumber", nr, "shiftid", "1/7", "fiscalNumber", 100 + nr, "localposid", 3, "OperatorExtId", "7",
                "DocItems", list((Object[]) items), "DeletedDocItems", list(), "BillInfo", list(), "VatRateInfo", list(),
                "CurrencyInfo", list(map("IsDefault", true, "Total", total, "Change", BigDecimal.ZERO, "PaymentForms",
                        list(map("paymentformtype", 0, "Value", new BigDecimal(cash), "Change", BigDecimal.ZERO),
                                map("paymentformtype", 1, "Value", new BigDecimal(card), "Change", BigDecimal.ZERO)))),
                "TotalNetto", netto, "TotalVat", total.subtract(netto), "TotalToPay", total, "TotalBill", BigDecimal.ZERO,
                "TotalDiscount", new BigDecimal(discount), "DepositSold", BigDecimal.ZERO, "DepositReturned", BigDecimal.ZERO,
                "SprzedazOpakCenaMag", BigDecimal.ZERO, "ZwrotOpakCenaMag", BigDecimal.ZERO, "CustomerExtId", "", "DocumentDescription", "");
    }

    @Test
    void eachWriteModeBooksItsOwnWay() throws Exception {
        // Online mode gets a NullReceiptImporter, which is created with null settings.
        assertInstanceOf(NullReceiptImporter.class, ImportFactory.createForType(DocumentWriteMode.Online, 3, null, LOG));
        ImportFactory.createForType(DocumentWriteMode.Premium_No_Write_Receipt, 3, new DocumentSettings(true, false), LOG)
                .importReceipt(receipt(1, "10.00", "0", "0", item(11, "2", "5.00", "0")), db);
        // With no-write mode no Paragon row is written, yet the TypDok 20 document still totals
        // the 10.00 sale.
        assertAmount(BigDecimal.ZERO, decimal("select count(*) as v from Paragon"));
        assertAmount(new BigDecimal("10"), decimal("select Razem as v from Dok where TypDok = 20"));

        // one-to-one: the register is the document's own (localposid 4)
        DataMap other = receipt(2, "5.00", "0", "0", item(12, "1", "5.00", "0"));
        other.put("localposid", 4);
        ImportFactory.createForType(DocumentWriteMode.Premium_OneToOne_Write_Receipt, 3, new DocumentSettings(true, false), LOG).importReceipt(other, db);
        // The register is found by number 4 through Kasa, which shows that the document's
        // localposid was used and not the importer's 3.
        assertAmount(new BigDecimal("5"), decimal("select P.Sprzedaz as v from Paragon P join Kasa K on (K.KasaId = P.KasaId) where K.Numer = 4"));

        // with customer: a receipt without customer or description is not written, one with a customer is
        ReceiptImporter withCustomer = ImportFactory.createForType(DocumentWriteMode.Premium_Write_Receipt_WithCustomer, 3, new DocumentSettings(true, false), LOG);
        withCustomer.importReceipt(receipt(3, "5.00", "0", "0", item(12, "1", "5.00", "0")), db);
        DataMap customers = receipt(4, "5.00", "0", "0", item(12, "1", "5.00", "0"));
        customers.put("CustomerExtId", "9");
        withCustomer.importReceipt(customers, db);
        // Receipt 3 has no customer and no description, so only receipt 4 with customer 9 is
        // written, as Typ 1.
        assertAmount(new BigDecimal("1"), decimal("select count(*) as v from Paragon where Typ = 1 and KontrId = 9"));
    }

    @Test
    void aReceiptThatCannotBeWrittenLeavesTheDayAsItWas() throws Exception {
        ReceiptImporter importer = ImportFactory.createForType(DocumentWriteMode.Premium_Write_Receipt, 3, new DocumentSettings(true, false), LOG);
        DataMap bad = receipt(1, "10.00", "0", "0", item(11, "2", "5.00", "0"));
        // A 300-character description makes the import throw ImportException.
        bad.put("DocumentDescription", "x".repeat(300));
        assertThrows(ImportException.class, () -> importer.importReceipt(bad, db));
        importer.importReceipt(receipt(2, "5.00", "0", "0", item(12, "1", "5.00", "0")), db);
        assertAmount(new BigDecimal("1"), decimal("select count(*) as v from Paragon"));
        assertAmount(new BigDecimal("1"), decimal("select IlParagonow as v from Dok where TypDok = 20"));
        // Only the second receipt is counted: one Paragon row, IlParagonow 1, TypDok 52 totalling
        // 5, and no items for product 11 from the failed receipt.
        assertAmount(new BigDecimal("5"), decimal("select Razem as v from Dok where TypDok = 52"));
        assertAmount(BigDecimal.ZERO, decimal("select count(*) as v from PozDok where TowId = 11"));
    }

    @Test
    void aBillPaymentWhoseReceiptCannotBeBuiltIsRefused() throws Exception {
        ReceiptImporter importer = ImportFactory.createForType(DocumentWriteMode.Premium_Write_Receipt, 3, new DocumentSettings(true, false), LOG);
        // without OperatorExtId the bill's receipt cannot be built
        DataMap bill = map("DateTime", new java.util.Date(), "SystemNumber", 5, "shiftid", "1/7", "fiscalNumber", 105,
                "BillInfo", list(map("Value", new BigDecimal("100"), "Interest", BigDecimal.ZERO, "Fee", BigDecimal.ZERO)));
        // The refused bill leaves Wplaty unset, so the sum is null, which decimal turns into zero.
        assertThrows(ImportException.class, () -> importer.importBillPayment(bill, db));
        assertAmount(BigDecimal.ZERO, decimal("select sum(Wplaty) as v from Dok where TypDok = 20"));
    }
}
