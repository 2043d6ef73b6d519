/*
 * Drives the running function server end to end. The class creates the schema, adds three POS
 * registers and a user, then starts the server once for all tests. Each test opens a printer
 * session on its own register number, posts documents as JSON through post, and then reads the
 * database with plain SQL through value and assertValue. The database and server are shared by
 * every test and not reset between them, so each query filters on its register number and the
 * tests do not see each other's rows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.ReceiptImportTest.item;
import static unnamed.ReceiptImportTest.list;
import static unnamed.ReceiptImportTest.map;
import static unnamed.ReceiptImportTest.receipt;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Document uploads from the POS through the running function server: receipts, the
 * other documents, customers, and the small receipt server.
 */
class DocumentUploadTest {

    @BeforeAll
    static void start() throws Exception {
        DbTestSupport.createSchema();
        DbConnection conn = DbTestSupport.open();
        try {
            // There is one register per test (3, 4 and 5), matching the PrinterNr each test sends
            // when it opens its session.
            DbQuery.execute(conn, "insert into Kasa (Numer, Nazwa) values (3, 'Kasa 3'), (4, 'Kasa 4'), (5, 'Kasa 5')", DbQuery.newParams(), "", false);
            DbQuery.execute(conn, "insert into Uzytkownik (UzId, Nazwa, NrKasjera) values (7, 'Anna', 5)", DbQuery.newParams(), "", true);
        }
        finally {
            conn.close();
        }
        ServerTestSupport.start();
    }

    @AfterAll
    static void stop() {
        ServerTestSupport.stop();
    }

    /**
     * The session name ties calls to one printer session, so every call a test makes after the
     * start must pass the same name; a reply with Result false fails the test and shows the whole
     * reply.
     */
    private static JsonNode post(String resource, String function, Object params, String session) throws Exception {
        JsonNode reply = ServerTestSupport.post(resource, function, JsonUtils.toJson(params), session);
        assertTrue(reply.get("Result").asBoolean(), reply.toString());
        return reply.get("Return");
    }

    /**
     * DocumentWriteMode decides what sendReceipt stores: with the write mode receipts reach
     * Paragon, while the Online and no-write sessions in the other tests leave Paragon empty for
     * their registers.
     */
    private static DataMap session(int pos, String mode) {
        return map("PrinterNr", pos, "ApplicationVersion", list(7, 2, 0, 1), "ApplicationType", "PcPos7", "ClientVerifyPassword", "",
                "DocumentWriteMode", mode, "PosPremiumInvoiceIndependent", false, "PosPremiumPaymentInOutIndependent", false);
    }

    /**
     * Each query uses its own connection and closes it, so it sees only what the server has
     * committed; the SQL must return one row with a column named v.
     */
    private static BigDecimal value(String sql) {
        DbConnection conn = DbTestSupport.open();
        try {
            return DbQuery.queryOne(conn, sql, DbQuery.newParams(), null, false).getDecimal("v");
        }
        finally {
            conn.close();
        }
    }

    private static void assertValue(String expected, String sql) {
        // compareTo ignores scale, so "2" matches a count of 2 and "14.60" matches a sum of 14.6;
        // the SQL serves as the failure message.
        assertEquals(0, new BigDecimal(expected).compareTo(value(sql)), sql);
    }

    @Test
    void receiptsBillsAndTheFiscalReportAreImportedOnce() throws Exception {
        post("dbx", "startDbxSessionAsPrinter", session(3, "Premium_Write_Receipt"), "r3");
        DataMap first = receipt(1, "20.00", "0", "0", item(11, "2", "5.00", "0"), item(12, "1", "10.00", "0"));
        // The DokId returned for a receipt is the takings document whose totals are checked later.
        int takings = post("dbx", "sendReceipt", first, "r3").get("DokId").asInt();
        post("dbx", "sendReceipt", receipt(2, "10.00", "14.60", "1.00", item(11, "1", "5.00", "0"), item(13, "2", "10.30", "1.00")), "r3");
        // Sending the same receipt again returns the same DokId and stores nothing new, so the
        // counts below stay at two receipts and four lines.
        assertEquals(takings, post("dbx", "sendReceipt", first, "r3").get("DokId").asInt());
        post("dbx", "sendDailyFiscalReport", map("DateTime", first.get("DateTime"), "vatInfo",
                list(map("vatExtId", "23", "Brutto", new BigDecimal("44.60"), "vatValue", new BigDecimal("8.34")))), "r3");
        // The bill's Value 100, Interest 2 and Fee 1 add up to the 103 checked in Rachunki and
        // Wplaty.
        post("dbx", "sendReceiptBill", map("DateTime", first.get("DateTime"), "SystemNumber", 5, "shiftid", "1/7", "fiscalNumber", 105, "OperatorExtId", "7",
                "BillInfo", list(map("Value", new BigDecimal("100"), "Interest", new BigDecimal("2"), "Fee", new BigDecimal("1")))), "r3");
        post("dbx", "stopDbxSession", map(), "r3");

        assertValue("2", "select count(*) as v from Paragon P join Kasa K on (K.KasaId = P.KasaId) where K.Numer = 3 and Typ = 0");
        assertValue("103", "select Rachunki as v from Paragon where Typ = 6");
        assertValue("103", "select Wplaty as v from Dok where DokId = " + takings);
        // Two receipts with two lines each give four rows, and the resent receipt adds none.
        assertValue("4", "select count(*) as v from PozPar");
        assertValue("14.60", "select sum(Karta) as v from Paragon");
        // Product 11 has quantity 2 on the first receipt and 1 on the second, 3 in all.
        assertValue("3", "select IloscMinus as v from PozDok where TowId = 11");
        assertValue("8.34", "select R.Podatek as v from RozbicieDok R join Dok D on (D.DokId = R.DokId) "
                + "join DokKasa DK on (DK.DokId = D.DokId) join Kasa K on (K.KasaId = DK.KasaId) where D.TypDok = 52 and K.Numer = 3");
        // 44.60 equals the Brutto of the fiscal report, and the rate-23 net of 36.26 is 44.60 −
        // 8.34, the tax in that report.
        assertValue("44.60", "select Razem as v from Dok where DokId = " + takings);
        // The count is two receipts because the resent one is not counted again.
        assertValue("2", "select IlParagonow as v from Dok where DokId = " + takings);
        assertValue("36.26", "select Netto as v from RozbicieDok where Stawka = 23 and DokId = " + takings);
    }

    @Test
    void otherDocumentsAreStoredAndReported() throws Exception {
        post("dbx", "startDbxSessionAsPrinter", session(4, "Online"), "d4");
        String[] functions = {"sendInvoice", "sendReceiptRefund", "sendReceiptRefundInvoice", "sendReceiptBill", "sendServiceReceipt", "sendDailyFiscalReport",
                "sendShiftClearingDoc", "sendPartClearingDoc", "sendExternalDelivery", "sendInternalDelivery", "sendInternalDeliveryCorrection",
                "sendExternalDeliveryCorrection", "sendDomesticRelease", "sendExternalRelease", "sendInternalIssue", "sendExternalIssue", "sendInventory",
                "sendWaste", "sendZamowienieWewnetrzne", "sendZamowienieZewnetrzne", "sendReclamation", "sendZwrotDoDostawcy",
                "sendPrzesuniecieTowarowPrzecenionych", "sendFifo", "sendLotClear", "sendLotStore", "sendMonitoringTypeDef", "sendMonitoringOperation",
                "sendMonitoringValChange", "sendEKopiaRaportuFiskalnego", "sendVignetteDoc", "rcpEventSend", "sendFormula", "sendCorrectionFormula",
                "sendObrotOpakowaniami", "sendStanStacji", "sendProduct", "sendOperator", "mmBlockDocumentToEdit"};
        // Each function stores one document numbered with the function name plus /1, so the loop
        // below can find every one by Typ and NrDok.
        for (String function : functions) {
            post("dbx", function, map("DocNumber", function + "/1"), "d4");
        }
        // an Online session's receipt is not imported
        assertEquals(0, post("dbx", "sendReceipt", receipt(9, "5.00", "0", "0", item(12, "1", "5.00", "0")), "d4").size());
        // This deletion is why the sendEKopiaRaportuFiskalnego count below is 0, while every other
        // function's count is 1.
        post("dbx", "deleteEKopieRaportuFiskalnego", map("DocNumber", "sendEKopiaRaportuFiskalnego/1"), "d4");
        assertTrue(post("dbx", "isInventoryLotCleared", map(), "d4").get("IsInventoryLotCleared").asBoolean());
        // a POS database not known yet is answered as such (and recorded), a known one is not
        DataMap uuid = map("PosDbUUID", "0b7e8c6a-3f41-4c1e-9a55-2d6f1e0c9b11");
        assertTrue(post("dbx", "sendPosDbUUID", uuid, "d4").get("IsError").asBoolean());
        assertFalse(post("dbx", "sendPosDbUUID", uuid, "d4").has("IsError"));
        // The status query needs no session; the loop looks for register 4's row carrying
        // LastSessionSuccess, and it runs while that session is still open.
        JsonNode info = ServerTestSupport.post("scstatus", "statusReadInfoByTime", "{}");
        boolean reported = false;
        for (JsonNode row : info) {
            reported |= row.get("ClientNumber").asInt() == 4 && row.has("LastSessionSuccess");
        }
        assertTrue(reported);
        post("dbx", "stopDbxSession", map(), "d4");

        for (String function : functions) {
            assertValue(function.equals("sendEKopiaRaportuFiskalnego") ? "0" : "1",
                    "select count(*) as v from DokPos P join Kasa K on (K.KasaId = P.KasaId) where K.Numer = 4 and Typ = '" + function + "' and NrDok = '" + function + "/1'");
        }
        assertValue("0", "select count(*) as v from Paragon P join Kasa K on (K.KasaId = P.KasaId) where K.Numer = 4");
        assertValue("1", "select count(*) as v from BazaPos where Uuid = '0b7e8c6a-3f41-4c1e-9a55-2d6f1e0c9b11'");
    }

    @Test
    void aCustomerIsWrittenWithItsPartsAndUpdatedWhenSentAgain() throws Exception {
        // With an empty id the customer is created, and the reply returns the new ids of the
        // customer, its account, its card and its consent.
        JsonNode ids = post("dbx", "sendCustomer", CustomerUploadTest.customer("", "Jan Kowalski"), null);
        int id = ids.get("CustomerExtId").asInt();
        JsonNode account = ids.get("AccountExt").get(0);
        assertEquals(1, account.get("AccountId").asInt());
        assertEquals(55, account.get("CustomerCard").get(0).get("CustomerCardId").asInt());
        // The consent's external id is the customer id and consent id 3 joined by a colon.
        assertEquals(id + ":3", ids.get("ConsentStatusExt").get(0).get("ConsentStatusExternalId").asText());
        String customer = "select %s as v from Kontrahent where KontrId = " + id;
        assertValue("5.13", String.format(customer, "Rabat"));
        assertValue("1", "select count(*) as v from KartaKontr where Kod = 'K-001' and KartaId = " + account.get("CustomerCard").get(0).get("CustomerCardExtId").asText());
        assertValue("1", "select count(*) as v from KontoKontr where Saldo = 12.5 and KontoId = " + account.get("AccountExtId").asText());
        assertValue("1", "select count(*) as v from AtrybutKontr where Typ = 1 and Wartosc = 'pomorskie' and KontrId = " + id);
        assertValue("1", "select count(*) as v from KontrZgoda where ZgodaId = 3 and Status = 1 and KontrId = " + id);
        assertValue("1", "select count(*) as v from AtrybutDodKontr where Numer = 31 and Wartosc = 'WA12345;GD777' and KontrId = " + id);

        DataMap again = CustomerUploadTest.customer(String.valueOf(id), "Jan Nowak");
        // Empty account and person-type lists on the update remove the person types stored the
        // first time, as the count of 0 below shows.
        again.put("accounts", list());
        again.put("persontypes", list());
        // The lower-case plate matches the stored one ignoring case, so only KR1 is appended to
        // the list.
        again.put("LicensePlates", list(map("NumberOrg", "wa12345"), map("NumberOrg", "KR1")));
        JsonNode second = post("dbx", "sendCustomer", again, null);
        assertEquals(id, second.get("CustomerExtId").asInt());
        // The update reply carries no consent ids.
        assertFalse(second.has("ConsentStatusExt"));
        assertValue("1", "select count(*) as v from Kontrahent where Nazwa = 'Jan Nowak' and KontrId = " + id);
        assertValue("0", "select count(*) as v from KontrTypOsoby where KontrId = " + id);
        assertValue("1", "select count(*) as v from AtrybutDodKontr where Numer = 31 and Wartosc = 'WA12345;GD777;KR1' and KontrId = " + id);

        // a customer the store does not have is not written: the warning goes to the server's log
        String unknown = String.valueOf(1000000 + System.currentTimeMillis() % 1000000000);
        // The id is derived from the clock and is at least 1000000, so it is very unlikely to
        // exist; the server refuses to write it but still answers with Result true.
        post("dbx", "sendCustomer", CustomerUploadTest.customer(unknown, "Jan Nowak"), null);
        StringBuilder log = new StringBuilder();
        // The refusal shows only in the server's log files, so every file in the test log
        // directory is read and searched for the message.
        for (File file : new File("target/test-logs").listFiles()) {
            log.append(Files.readString(file.toPath()));
        }
        assertTrue(log.toString().contains("Zapis kontrahenta o KontrId = " + unknown + " nie"));
    }

    @Test
    void receiptServerSendsAReceiptInItsPrinterSession() throws Exception {
        // The receipt server has its own resource and function names but the same session pattern,
        // here on register 5 with receipts not written.
        post("pcldx", "pcldxStartDbxSessionAsPrinter", session(5, "Premium_No_Write_Receipt"), "p5");
        JsonNode reply = post("pcldx", "pcldxSendReceipt", receipt(3, "7.50", "0", "0", item(14, "3", "2.50", "0")), "p5");
        post("pcldx", "pcldxStopDbxSession", map("saveLastCommunicationSuccessTime", true), "p5");
        // Razem 7.50 is 3 × 2.50; the receipt reaches the takings document but creates no Paragon
        // row.
        assertValue("7.50", "select Razem as v from Dok where DokId = " + reply.get("DokId").asInt());
        assertValue("0", "select count(*) as v from Paragon P join Kasa K on (K.KasaId = P.KasaId) where K.Numer = 5");
    }
}
