/*
 * Checks the POS master-data reads and the reads of a day's documents end to end, against the
 * running function server. One schema is created, filled from a script and served once for the
 * whole class. Each test then posts named functions with JSON parameter fragments and compares
 * counts, column values or single fields of the reply with the rows the script inserted. The call
 * helper wraps the fragment in braces, fails on any reply that carries an Exception field, and
 * unwraps a Return field when there is one. The column and size helpers reduce a reply to a list
 * of texts or to a count.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The POS's master-data download and document reads through the running function server, over one
 * filled store database (master-data.sql).
 */
class MasterDataTest {

    /**
     * Parameter fragments are written without braces so that they can be joined with commas; call
     * adds the braces around the whole text.
     */
    private static final String SINCE = "\"StartTime\": \"2026-03-01\"";

    /**
     * Ends with a comma and a space so that one more key-value pair can be appended directly, as
     * the document reads in documentsOfADayAreReadByKind do.
     */
    private static final String DAY = "\"FromDate\": \"2026-03-10\", \"KasaId\": 1, ";

    /**
     * Same shape as DAY but for the following day, for which every document read below is expected
     * to return an empty result.
     */
    private static final String EMPTY_DAY = "\"FromDate\": \"2026-03-11\", \"KasaId\": 1, ";

    /**
     * The steps run in this order because the script inserts into tables that createSchema makes.
     * The server is started last, after the data is in place, and is shared by all tests.
     */
    @BeforeAll
    static void start() throws Exception {
        DbTestSupport.createSchema();
        DbTestSupport.script("/master-data.sql");
        ServerTestSupport.start();
    }

    /**
     * Stops the server that start launched, after the last test of the class.
     */
    @AfterAll
    static void stop() {
        ServerTestSupport.stop();
    }

    /**
     * An empty params string becomes "{}". The assertion message carries the function name and the
     * whole reply, so a failing read shows the server's exception text. When Return is present,
     * callers receive its content directly, which is an array for list reads and an object for
     * single reads.
     */
    private static JsonNode call(String function, String params) throws Exception {
        JsonNode reply = ServerTestSupport.post("dbx", function, "{" + params + "}", "master");
        assertFalse(reply.has("Exception"), function + ": " + reply);
        return reply.has("Return") ? reply.get("Return") : reply;
    }

    /**
     * Uses asText on each row's field, so a JSON null comes out as the text "null"; readOperators
     * without HasloOtwarte relies on this. A row without the field makes get return null and the
     * lambda throw.
     */
    private static List<String> column(JsonNode rows, String name) {
        List<String> values = new ArrayList<String>();
        rows.forEach(row -> values.add(row.get(name).asText()));
        return values;
    }

    /**
     * When array is null, the whole reply is counted: the elements of an array reply, or the
     * fields of an object reply. Otherwise the named sub-array is counted.
     */
    private static int size(String function, String params, String array) throws Exception {
        JsonNode reply = call(function, params);
        return (array == null ? reply : reply.get(array)).size();
    }

    @Test
    void everyDictionaryReadAnswersFromTheDatabase() throws Exception {
        assertEquals(List.of("1", "2"), column(call("readProductGroups", ""), "grupaid"));
        assertEquals(List.of("szt", "kg"), column(call("readUnitNames", ""), "nazwa"));
        assertEquals(List.of("5", "23"), column(call("readVatRates", ""), "stawka"));
        assertEquals(List.of("PLN", "EUR"), column(call("readCurrencies", ""), "nazwa"));
        // A null lastDate returns both rates in the script, and a given lastDate narrows the
        // result to one.
        assertEquals(2, size("readCurrencyRates", "\"lastDate\": null", null));
        assertEquals(1, size("readCurrencyRates", "\"lastDate\": \"2026-03-05\"", null));
        assertEquals(List.of("Gotówka", "Karta"), column(call("readPaymentForms", ""), "nazwa"));
        // With HasloOtwarte true the passwords come back as text; without it the next line expects
        // JSON null in each row.
        assertEquals(List.of("tajne", "haslo"), column(call("readOperators", "\"HasloOtwarte\": true"), "haslo"));
        assertEquals(List.of("null", "null"), column(call("readOperators", ""), "haslo"));
        assertEquals(List.of("sprzedaż", "wszystko"), column(call("readProfiles", "\"paramGroup\": \"Profile\""), "wartosc"));
        assertEquals(List.of("1", "3"), column(call("readCustomersByTime", SINCE), "kontrid"));
        assertEquals(3, size("readCustomersByTime", SINCE + ", \"readAllCustomerType\": true", null));
        // Paged read: LastKontrId 1 returns the rows after it (2 and 3), and the reply carries the
        // LastKontrId to use for the next page.
        JsonNode page = call("readCustomersByTimePaczka", SINCE + ", \"LastKontrId\": 1, \"readAllCustomerType\": true");
        assertEquals(List.of("2", "3"), column(page.get("Kontrahenci"), "kontrid"));
        // Concatenating the JsonNode inserts its JSON text, so a numeric LastKontrId stays a
        // number in the parameters. Feeding back the returned id yields an empty page, which is
        // how a paged download is known to be complete.
        assertEquals(0, size("readCustomersByTimePaczka", SINCE + ", \"LastKontrId\": " + page.get("LastKontrId"), "Kontrahenci"));
        assertEquals(2, size("readCustomerAccount", SINCE + ", \"LastKontrId\": 0", "Konta"));
        // Starting after the last customer id (3) leaves no accounts, even with
        // readAllCustomerAccount.
        assertEquals(0, size("readCustomerAccount", SINCE + ", \"LastKontrId\": 3, \"readAllCustomerAccount\": true", "Konta"));
        assertEquals(2, size("readCustomerCardFormats", "", "Formaty"));
        assertEquals(List.of("Brąz", "Srebro"), column(call("readDiscountLevel", ""), "nazwa"));
        assertEquals(List.of("Rabat 5%", "Rabat 10%"), column(call("readRulesDiscountLoyaltySystem", ""), "nazwa"));
        assertEquals(List.of("Punkty x2", "Punkty x3"), column(call("readPointsRuleLoyaltySystem", ""), "nazwa"));
        assertEquals(2, size("readWebRulesDiscountLoyaltySystem", "", null));
        assertEquals(List.of("Web B"), column(call("readWebRulesDiscountLoyaltySystem", "\"lastupdate\": \"2026-03-05\""), "nazwa"));
        // The price-plan schedule pages the same way as customers, with LastHarmId carried from
        // one reply into the next request.
        JsonNode plan = call("readPricePlanProducts", SINCE + ", \"onlyActive\": true, \"LastHarmId\": 0");
        assertEquals(2, plan.get("Harmonogram").size());
        assertEquals(0, size("readPricePlanProducts", SINCE + ", \"onlyActive\": false, \"LastHarmId\": " + plan.get("LastHarmId"), "Harmonogram"));
        assertTrue(call("isAllDocsOneCommentList", "").get("IsAllDocsOneCommentList").asBoolean());
        assertEquals(2, size("readCommentForDoc", "", "Komentarze"));
        // With allDocsOneCommentList false and pcmDocCode 2, the second comment's text is checked,
        // not just the count.
        assertEquals("Do faktury 2", call("readCommentForDoc", "\"pcmDocCode\": 2, \"allDocsOneCommentList\": false").get("Komentarze").get(1).get("tekst").asText());
        // Six comment reads share one shape, so each is called by name as a prefix plus a suffix,
        // with empty parameters and two expected comments.
        for (String comments : new String[]{"PayIn", "PayOut", "InvoiceForReceipt", "ReceiptRefund", "InternalDeliveryCorrection", "DomesticRelease"}) {
            assertEquals(2, size("readCommentsFor" + comments, "", "Komentarze"));
        }
        assertEquals(2, size("readDataForGastroSet", "\"gastroSetId\": 9", "Skladniki"));
        // The function name is passed as the assertion message so that a failure shows which of
        // the three reads broke.
        for (String function : new String[]{"readFormulaPatterns", "readBarcodeFormats", "readDocNumberFormats"}) {
            assertEquals(2, size(function, "", null), function);
        }
        assertEquals(2, size("readCategories", "\"lastupdate\": null", "Kategorie"));
        assertEquals(1, size("readBanks", "\"StartTime\": \"2026-03-03\"", "Banki"));
        assertEquals(List.of("3", "4"), column(call("readPos", ""), "numer"));
        assertEquals(3, size("readLotProfiles", "", null));
        assertEquals(3, size("readProductShiftPatterns", "", null));
        assertEquals(3, size("readMagazyny", "", "Magazyny"));
        // With ShopNr the named shop is returned; with no parameters the next line gets a
        // different shop.
        assertEquals("Sklep 8", call("readShopInfo", "\"ShopNr\": 8").get("nazwa").asText());
        assertEquals("Sklep 7", call("readShopInfo", "").get("nazwa").asText());
        assertEquals("Galnolix", call("readCompanyInfo", "").get("nazwa").asText());
        assertEquals(2, size("readConfigParamsForPos", "\"KasaId\": 2", "Parametry"));
        assertEquals("2026-03-01", call("readConfigParams", "\"mplatformLastUpdate\": true").get("mplatformLastUpdate").asText());
        assertTrue(call("readMMDocParam", "").has("czasserwera"));
        // PominPrzydzialAsort true returns products 1 and 2; without it only product 1 comes back,
        // so the flag widens the read beyond the assortment assignment.
        assertEquals(List.of("1", "2"), column(call("readProductsByAsort", SINCE + ", \"LastTowId\": 0, \"PominPrzydzialAsort\": true"), "towid"));
        assertEquals(List.of("1"), column(call("readProductsByAsort", SINCE + ", \"LastTowId\": 0"), "towid"));
        assertEquals(List.of("2", "3"), column(call("readProductsToDeleteByAsort", "\"AsortId\": 2"), "towid"));
    }

    /**
     * Checks the shape of one product record from the change feed, and how the feed is filtered
     * and paged.
     */
    @Test
    void productFeedGivesTheChangedProductsAsRecords() throws Exception {
        JsonNode products = call("readProductsByTime", SINCE);
        assertEquals(List.of("1", "2"), column(products, "Towid"));
        JsonNode water = products.get(0);
        // The first product record has exactly 67 fields, so adding or removing a field in the
        // feed changes this count.
        assertEquals(67, water.size());
        assertEquals(2, water.get("KodyDod").size());
        assertEquals(40, water.get("Producent").asInt());
        assertEquals(40, water.get("ProducentId").asInt());
        assertTrue(water.get("WagaWymagana").asBoolean());
        assertEquals(18, water.get("WiekKlienta").asInt());
        assertEquals("77", water.get("UtaKod").asText());
        assertEquals(5.5, water.get("DodRabatNaKasach").asDouble());
        assertEquals(1, water.get("WidelkiRabatu").size());
        // Compared through toString, so this checks the exact JSON array text, including number
        // types and element order.
        assertEquals("[1,3]", water.get("nrDrukarki").toString());
        assertEquals("[\"ostre\",\"bez cebuli duże\"]", water.get("GastroComments").toString());
        assertEquals(3, water.get("OpakowanieId").asInt());
        assertEquals(2, water.get("Kategorie").size());
        // An ExtId list of 2 and 3 returns only product 2 among the changed products.
        assertEquals(List.of("2"), column(call("readProductsByTime", SINCE + ", \"ExtId\": [\"2\", \"3\"]"), "Towid"));
        // readOnlyMPlatform alone gives an empty array (next line), while adding
        // ImportRuleSkipShop lets product 2 through.
        assertEquals(List.of("2"), column(call("readProductsByTime", SINCE + ", \"readOnlyMPlatform\": true, \"ImportRuleSkipShop\": true"), "Towid"));
        assertEquals(0, call("readProductsByTime", SINCE + ", \"readOnlyMPlatform\": true").size());

        // Paged product read for MagId 1; the second product of the page (index 1) is checked as
        // inactive and unassigned, with its retail price.
        JsonNode page = call("readProductsByTimePaczka", SINCE + ", \"LastTowId\": 0, \"MagId\": 1");
        JsonNode bread = page.get("Towary").get(1);
        assertEquals(List.of(0, 0), List.of(bread.get("Aktywny").asInt(), bread.get("Przydzielony").asInt()));
        assertEquals(3.8, bread.get("CenaDet").asDouble());
        // The returned LastTowId fed back into the next request yields an empty page.
        assertEquals(0, size("readProductsByTimePaczka", SINCE + ", \"LastTowId\": " + page.get("LastTowId"), "Towary"));
    }

    /**
     * Each document read is checked on the filled day and on the empty day; the minimarket reads,
     * receipt reads and single lookups follow.
     */
    @Test
    void documentsOfADayAreReadByKind() throws Exception {
        // Each row holds the function name, its extra parameters, and the DocNumber expected in
        // the first element of the DAY reply.
        String[][] reads = {{"getExternalDelivery", "\"magId\": 1, \"FirstDataExchangeStart\": null", "FV/1"}, {"getPW", "\"magId\": 1", "FV/1"},
                {"getMW", "\"ShopNumber\": 7, \"FirstDataExchangeStart\": \"2026-03-11\"", "FV/1"}, {"getWZ", "\"ShopNumber\": 7", "FV/1"},
                {"getZamowienieWewnetrzne", "\"ShopNumber\": 7, \"FirstDataExchangeStart\": null", "ZW/1"}, {"getRW", "\"magId\": 1", "ZW/1"},
                {"getZwrotDoDostawy", "\"magId\": 1, \"FirstDataExchangeStart\": null", "PZ/1"}, {"getObrotOpakowaniami", "\"magId\": 1", "PZ/1"},
                {"getReklamacja", "\"magId\": 1", "MM/1"}, {"getContract", "\"magId\": 1", "KOR/1"}, {"getExternalDeliveryCorrection", "\"magId\": 1", "RW/1"},
                {"getInventory", "\"magId\": 1, \"FirstDataExchangeStart\": null", "ZAM/1"}, {"ReadDokumentZmianaVat", "\"magId\": 1", "ZAM/1"},
                {"getWaste", "\"magId\": 1", "KP/1"}, {"getPartieTowaru", "\"magId\": 1", "KAR/1"}};
        for (String[] read : reads) {
            // read[0] is the assertion message, so a failure names the function.
            assertEquals(read[2], call(read[0], DAY + read[1]).get(0).get("DocNumber").asText(), read[0]);
            // The replace moves a FirstDataExchangeStart equal to the empty day one day later;
            // rows without it pass unchanged. Every read must then return an empty array.
            assertEquals(0, call(read[0], EMPTY_DAY + read[1].replace("2026-03-11", "2026-03-12")).size(), read[0]);
        }
        // Common prefix for the minimarket reads; it ends in a comma so that one more pair can
        // follow.
        String minimarket = DAY + "\"magId\": 1, \"DokId\": 0, ";
        assertEquals(List.of("3", "4"), column(call("readMinimarketDok", minimarket + "\"LastStopSession\": null").get("DokTab"), "dokid"));
        // Starting from DokId 3 with importujZamDostawcy, the list changes from 3 and 4 to 4 and
        // 11.
        assertEquals(List.of("4", "11"), column(call("readMinimarketDok", DAY + "\"magId\": 1, \"DokId\": 3, \"importujZamDostawcy\": true").get("DokTab"), "dokid"));
        // ReadZamowienieZeSklepuIntern false returns only document 10; true (next line) returns
        // two documents.
        assertEquals(List.of("10"), column(call("readInternalOrderFromCustomer", minimarket + "\"ReadZamowienieZeSklepuIntern\": false").get("DokTab"), "dokid"));
        assertEquals(2, size("readInternalOrderFromCustomer", minimarket + "\"ReadZamowienieZeSklepuIntern\": true", "DokTab"));
        assertEquals(0, size("readMinimarketDok", EMPTY_DAY + "\"magId\": 1, \"DokId\": 0", "DokTab"));
        // Items of document 3 from position 1 with WczytaniePartii true: the first item carries
        // two lots.
        assertEquals(2, call("readMinimarketPozDok", "\"DokId\": 3, \"KolejnoscOd\": 1, \"WczytaniePartii\": true").get("PozDokTab").get(0).get("Partie").size());

        // Register window for register 1, from the filled day to the next.
        String register = "\"kasaid\": 1, \"StartTime\": \"2026-03-10\", \"StopTime\": \"2026-03-11\"";
        assertEquals(List.of("PAR/1", "PAR/2"), column(call("readServiceReceiptsOnMarketDb", register + ", \"type\": 21"), "nrdok"));
        // The replacements run start first: done the other way round, the first replace would also
        // rewrite the already shifted stop time and the window would collapse to a single instant.
        // Without the type parameter, the window one day earlier holds nothing.
        assertEquals(0, size("readServiceReceiptsOnMarketDb", register.replace("03-10", "03-09").replace("03-11", "03-10"), null));
        assertEquals(17, size("readCategoryGroups", "\"ImportTime\": \"2026-03-10\"", null));
        assertEquals(2, size("readImagesForConfig", "\"ImportTime\": \"2026-03-10\"", null));
        // Looked up by shop, register, system number and date; the line after looks up another
        // receipt by DokId.
        JsonNode receipt = call("readReceipt", "\"NumerSklepu\": \"7\", \"PosNumber\": \"3\", \"SystemNumber\": \"102\", \"Date\": \"2026-03-10\"");
        assertEquals("PAR/2", receipt.get("nrdok").asText());
        assertEquals(1, receipt.get("Pozycje").size());
        assertEquals("PAR/1", call("readReceipt", "\"DokId\": 13").get("nrdok").asText());
        // The same keys with shop 8 return a reply without nrdok rather than an exception.
        assertFalse(call("readReceipt", "\"NumerSklepu\": \"8\", \"PosNumber\": \"3\", \"SystemNumber\": \"102\", \"Date\": \"2026-03-10\"").has("nrdok"));
        assertEquals(1, size("readDocuments", "\"DocNumber\": \"FV/2\"", "Dokumenty"));
        assertEquals(2, size("readFakturaDoZwrotu", "\"dokId\": 1", "Pozycje"));
        // Operator 1 gets the cash-out of the latest shift; operator 2 gets a reply without nrdok.
        assertEquals("KW/1", call("readCashOutForLatestShift", "\"OperatorId\": 1").get("nrdok").asText());
        assertFalse(call("readCashOutForLatestShift", "\"OperatorId\": 2").has("nrdok"));
    }

    /**
     * Document reads return one flat array, in which a header element is followed by its item
     * elements, and items carry their lots.
     */
    @Test
    void documentStreamGivesEachHeaderFollowedByItsItemsWithLots() throws Exception {
        JsonNode stream = call("getObrotOpakowaniami", DAY + "\"magId\": 1");
        // One header and one item: element 0 is the header and element 1 its item, which holds two
        // lots with quantities 6 and 4.
        assertEquals(2, stream.size());
        assertTrue(stream.get(0).get("asDeliverer").asBoolean());
        JsonNode item = stream.get(1);
        assertEquals("1", item.get("ProductExternalId").asText());
        assertEquals(List.of(6.0, 4.0), List.of(item.get("LotTab").get(0).get("Ilosc").asDouble(), item.get("LotTab").get(1).get("Ilosc").asDouble()));

        JsonNode sale = call("getPW", DAY + "\"magId\": 1");
        // The header names its number DocNumber, while the items repeat it as DocNr, so the same
        // number is read under two keys.
        assertEquals(List.of("FV/1", "FV/1", "FV/1"), List.of(sale.get(0).get("DocNumber").asText(), sale.get(1).get("DocNr").asText(), sale.get(2).get("DocNr").asText()));
        assertEquals("2", sale.get(0).get("CustomerExternalId").asText());
        assertEquals("Faktura dla Hurt", sale.get(0).get("Descriptions").get(0).get("Description").asText());
        assertEquals(1, sale.get(0).get("VatTable").size());
        assertEquals(List.of("1", "2"), List.of(sale.get(1).get("ExternalId").asText(), sale.get(2).get("ExternalId").asText()));
        assertEquals(1, call("getWaste", DAY + "\"magId\": 1").get(0).get("ConnectedDocumentTableRozlicza").size());
        assertEquals(2, call("getExternalDeliveryCorrection", DAY + "\"magId\": 1").size());
        JsonNode corrections = call("getContract", DAY + "\"magId\": 1");
        // Elements 1 and 3 of the corrections stream differ in whether isSourceRetailVatFromValue
        // is present; has checks presence, not value.
        assertEquals(List.of(true, false), List.of(corrections.get(1).has("isSourceRetailVatFromValue"), corrections.get(3).has("isSourceRetailVatFromValue")));
        assertEquals("1", corrections.get(2).get("ExternalDocId").asText());
    }
}
