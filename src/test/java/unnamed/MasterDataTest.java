package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The POS's master-data download and document reads over one filled store database
 * (master-data.sql).
 */
class MasterDataTest {

    private static DbConnection conn;

    private static CashDeskStore store;

    private static final ChangeDate SINCE = DateTimeFactory.of(2026, 3, 1);

    private static final DateValue DAY = DateTimeFactory.of(2026, 3, 10);

    private static final DateValue EMPTY_DAY = DateTimeFactory.of(2026, 3, 11);

    @BeforeAll
    static void fill() throws Exception {
        DbTestSupport.createSchema();
        conn = DbTestSupport.open();
        try (InputStream in = MasterDataTest.class.getResourceAsStream("/master-data.sql");
             Statement stmt = conn.getConnection().createStatement()) {
            stmt.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        conn.commit();
        store = new CashDeskStore(null, null);
        store.connection = conn;
    }

    @AfterAll
    static void close() {
        conn.close();
    }

    private static List<DataNode> list(Cursor cursor) {
        List<DataNode> rows = new ArrayList<DataNode>();
        while (cursor.hasNext()) {
            rows.add(cursor.next());
        }
        cursor.close();
        return rows;
    }

    private static List<Object> column(Cursor cursor, String name) {
        List<Object> values = new ArrayList<Object>();
        for (DataNode row : list(cursor)) {
            values.add(row.get(name));
        }
        return values;
    }

    private static int size(DataNode node, String name) {
        return node.getArray(name).size();
    }

    @Test
    void everyDictionaryReadAnswersFromTheDatabase() {
        assertEquals(List.of(1, 2), column(store.readProductGroups(), "GrupaId"));
        assertEquals(List.of("szt", "kg"), column(store.readUnitNames(), "Nazwa"));
        assertEquals(List.of(5, 23), column(store.readVatRates(), "Stawka"));
        assertEquals(List.of("PLN", "EUR"), column(store.readBalances(), "Nazwa"));
        assertEquals(2, list(store.readByLastDate(null)).size());
        assertEquals(1, list(store.readByLastDate(DateTimeFactory.of(2026, 3, 5))).size());
        assertEquals(List.of("Gotówka", "Karta"), column(store.readPrinters(), "Nazwa"));
        assertEquals(List.of("tajne", "haslo"), column(store.readOpenPassword(true), "Haslo"));
        assertEquals(java.util.Arrays.asList(null, null), column(store.readOpenPassword(false), "Haslo"));
        assertEquals(List.of("sprzedaż", "wszystko"), column(store.readParamGroup("Profile"), "Wartosc"));
        assertEquals(List.of(1, 3), column(store.readAllCustomerTypes(SINCE, false), "KontrId"));
        assertEquals(3, list(store.readAllCustomerTypes(SINCE, true)).size());
        DataNode page = store.readKontrahentsSince(SINCE, 1, true);
        assertEquals(2, size(page, "Kontrahenci"));
        assertEquals(3, page.getInt("LastKontrId"));
        assertEquals(0, size(store.readKontrahentsSince(SINCE, 3, true), "Kontrahenci"));
        assertEquals(2, size(store.readCustomerChanges(SINCE, 0, false), "Konta"));
        assertEquals(0, size(store.readCustomerChanges(SINCE, 3, true), "Konta"));
        assertEquals(2, store.readFormats().size());
        assertEquals(List.of("Brąz", "Srebro"), column(store.readDiscountLevels(), "Nazwa"));
        assertEquals(List.of("Rabat 5%", "Rabat 10%"), column(store.readDiscountLoyaltyRules(), "Nazwa"));
        assertEquals(List.of("Punkty x2", "Punkty x3"), column(store.readLoyaltyPointsRules(), "Nazwa"));
        assertEquals(List.of("Web A", "Web B"), column(store.readWebDiscountLoyaltyRules(SINCE), "Nazwa"));
        assertEquals(List.of("Web B"), column(store.readWebDiscountLoyaltyRules(DateTimeFactory.of(2026, 3, 5)), "Nazwa"));
        DataNode plan = store.readPricePlanProducts(SINCE, true, 0);
        assertEquals(2, size(plan, "Harmonogram"));
        assertEquals(0, size(store.readPricePlanProducts(SINCE, false, plan.getInt("LastHarmId")), "Harmonogram"));
        assertEquals(3, size(store.readPricePlanProducts(SINCE, false, 0), "Harmonogram"));
        assertTrue(store.readAllDocsOneCommentList());
        assertEquals(2, size(store.readDocCodes(1, 2, true), "Komentarze"));
        assertEquals("Do faktury 2", ((DataNode) store.readDocCodes(1, 2, false).getArray("Komentarze").get(1)).getString("Tekst"));
        for (DataNode comments : new DataNode[]{store.readRegistry(), store.readStatus(), store.readCommentsForInvoiceForReceipt(), store.readDictionary(),
                store.readCommentsForInternalDeliveryCorrection(), store.readCounters()}) {
            assertEquals(2, size(comments, "Komentarze"));
        }
        assertEquals(2, size(store.readGastroSet(9), "Skladniki"));
        assertEquals(2, list(store.getAllRecords()).size());
        assertEquals(2, list(store.readBarcodeFormats()).size());
        assertEquals(2, list(store.readDocNumberFormats()).size());
        assertEquals(2, store.readCategories(SINCE).size());
        assertEquals(2, size(store.readByStartTime(SINCE), "Banki"));
        assertEquals(List.of(3, 4), column(store.readAsortAll(), "Numer"));
        assertEquals(List.of(7, 8), column(store.getAllShops(), "Numer"));
        assertEquals(3, list(store.getAllStocks()).size());
        assertEquals(3, size(store.readRecords(), "Magazyny"));
        assertEquals("Sklep 8", store.getShopInfo(8).getString("Nazwa"));
        assertEquals("Sklep 7", store.getShopInfo(null).getString("Nazwa"));
        assertEquals("Galnolix", store.getPosInfo().getString("Nazwa"));
        DataMap register = new DataMap();
        register.put("KasaId", 2);
        assertEquals(2, size(store.readConfiguration(register), "Parametry"));
        assertEquals("2026-03-01", store.getPcmParameters(new ArrayList<PcmParameter>(List.of(PcmParameter.mplatformLastUpdate))).getString("mplatformLastUpdate"));
        DataMap module = new DataMap();
        module.put("Modul", "Profile");
        assertEquals("wszystko", store.readDictionaryData(module).getString("Kierownik"));
        assertNotNull(store.getServerInfo().get("CzasSerwera"));
        assertEquals(List.of(1, 2), column(store.readProductsByAsort(SINCE, 0, true), "TowId"));
        assertEquals(List.of(1), column(store.readProductsByAsort(SINCE, 0, false), "TowId"));
        assertEquals(0, list(store.readProductsByAsort(SINCE, 2, true)).size());
        assertEquals(List.of(2, 3), column(store.readProductsToDeleteByAsort(2), "TowId"));
    }

    @Test
    void productFeedGivesTheChangedProductsAsRecords() {
        List<DataNode> products = list(store.readProductsByTime(SINCE, new String[0], false, false));
        assertEquals(2, products.size());
        DataNode water = products.get(0);
        assertEquals(67, water.names().size());
        assertEquals(1, water.getInt("Towid"));
        assertEquals(2, water.getArray("KodyDod").size());
        assertEquals(40, water.getInt("Producent"));
        assertEquals(40, water.getInt("ProducentId"));
        assertEquals(Boolean.TRUE, water.get("WagaWymagana"));
        assertEquals(18, water.getInt("WiekKlienta"));
        assertEquals("77", water.getString("UtaKod"));
        assertEquals(new java.math.BigDecimal("5.50"), water.getDecimal("DodRabatNaKasach"));
        assertEquals(1, water.getArray("WidelkiRabatu").size());
        assertEquals(List.of(1, 3), List.of(water.getArray("nrDrukarki").get(0), water.getArray("nrDrukarki").get(1)));
        assertEquals(List.of("ostre", "bez cebuli duże"), List.of(water.getArray("GastroComments").get(0), water.getArray("GastroComments").get(1)));
        assertEquals(3, water.getInt("OpakowanieId"));
        assertEquals(2, water.getArray("Kategorie").size());
        assertEquals(List.of(2), column(store.readProductsByTime(SINCE, new String[]{"2", "3"}, false, false), "Towid"));
        assertEquals(List.of(2), column(store.readProductsByTime(SINCE, new String[0], true, true), "Towid"));
        assertEquals(0, list(store.readProductsByTime(SINCE, new String[0], true, false)).size());

        DataNode page = store.getTowRecords(SINCE, 0, 1, false);
        assertEquals(2, size(page, "Towary"));
        DataNode bread = (DataNode) page.getArray("Towary").get(1);
        assertEquals(0, bread.getInt("Aktywny"));
        assertEquals(0, bread.getInt("Przydzielony"));
        assertEquals(new java.math.BigDecimal("3.8000"), bread.getDecimal("CenaDet"));
        assertEquals(0, size(store.getTowRecords(SINCE, page.getInt("LastTowId"), 1, false), "Towary"));
    }

    @Test
    void documentsOfADayAreReadByKind() {
        assertEquals("FV/1", list(store.getSalesOnDate(DAY, 1, 1)).get(0).getString("DocNumber"));
        String[] sinceNumbers = {"FV/1", "ZW/1", "PZ/1", "ZAM/1"};
        Cursor[] since = {store.getSalesSince(DAY, null, 1, 1), store.getReturnsSince(DAY, null, 7, 1), store.getPurchasesSince(DAY, EMPTY_DAY, 1, 1),
                store.getOrdersSince(DAY, null, 1, 1)};
        for (int i = 0; i < since.length; i++) {
            assertEquals(sinceNumbers[i], list(since[i]).get(0).getString("DocNumber"));
        }
        String[] onDateNumbers = {"FV/1", "ZW/1", "PZ/1", "MM/1", "KOR/1", "RW/1", "ZAM/1", "KP/1", "KAR/1"};
        Cursor[] onDate = {store.getSalesSummary2(DAY, 7, 1), store.getReturnsOnDate(DAY, 1, 1), store.getPurchasesOnDate(DAY, 1, 1),
                store.getTransfersOnDate(DAY, 1, 1), store.getAdjustmentsOnDate(DAY, 1, 1), store.getWriteOffsOnDate(DAY, 1, 1), store.getOrdersOnDate(DAY, 1, 1),
                store.getPaymentsOnDate(DAY, 1, 1), store.getCardPaymentsOnDate(DAY, 1, 1)};
        for (int i = 0; i < onDate.length; i++) {
            assertEquals(onDateNumbers[i], list(onDate[i]).get(0).getString("DocNumber"));
        }
        assertEquals(0, list(store.getSalesByShop(EMPTY_DAY, null, 7, 1)).size());
        assertEquals(0, list(store.getPaymentsOnDate(EMPTY_DAY, 1, 1)).size());

        assertEquals(List.of(3, 4), column(JsonUtils.toCursor(toList(store.openDocument(DAY, null, 1, 1, 0, false))), "DokId"));
        assertEquals(List.of(4, 11), column(JsonUtils.toCursor(toList(store.openDocument(DAY, null, 1, 1, 3, true))), "DokId"));
        assertEquals(List.of(10), column(JsonUtils.toCursor(toList(store.openInternalOrder(DAY, null, 1, 1, 0, false))), "DokId"));
        assertEquals(2, store.openInternalOrder(DAY, null, 1, 1, 0, true).size());
        assertEquals(0, store.openDocument(EMPTY_DAY, null, 1, 1, 0, true).size());
        DataArray lines = store.openPositionDocument(3, 1, true);
        assertEquals(2, ((DataNode) lines.get(0)).getArray("Partie").size());

        assertEquals(List.of("PAR/1", "PAR/2"), column(store.getKasaTransactions(DAY, DAY.plusDays(1), Integer.valueOf(CashDeskStore.DOC_RECEIPT), 1), "NrDok"));
        assertEquals(0, list(store.getKasaTransactions(EMPTY_DAY, EMPTY_DAY.plusDays(1), null, 1)).size());
        assertEquals(16, list(store.getDocumentsByImportTime(DAY)).size());
        assertEquals(2, list(store.getImportedDocuments(DAY)).size());
        DataNode receipt = store.readReceipt(7, 3, 102, DAY, false, null, null);
        assertEquals("PAR/2", receipt.getString("NrDok"));
        assertEquals(1, receipt.getArray("Pozycje").size());
        assertEquals("PAR/1", store.readReceipt(null, null, null, null, false, null, 13).getString("NrDok"));
        assertFalse(store.readReceipt(8, 3, 102, DAY, false, null, null).has("NrDok"));
        assertEquals(2, size(store.readDocuments("FV/1"), "Dokumenty") + size(store.readDocuments("FV/2"), "Dokumenty"));
        assertEquals(2, store.getDocument(1).getArray("Pozycje").size());
        assertEquals("KW/1", store.readCashOut(1).getString("NrDok"));
        assertFalse(store.readCashOut(2).has("NrDok"));
    }

    private static List<Object> toList(DataArray array) {
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < array.size(); i++) {
            rows.add(array.get(i));
        }
        return rows;
    }

    @Test
    void documentStreamGivesEachHeaderFollowedByItsItemsWithLots() {
        List<DataNode> stream = list(store.getPurchasesOnDate(DAY, 1, 1));
        assertEquals(2, stream.size());
        assertEquals("PZ/1", stream.get(0).getString("DocNumber"));
        assertEquals(true, stream.get(0).get("asDeliverer"));
        DataNode item = stream.get(1);
        assertEquals("1", item.getString("ProductExternalId"));
        DataArray lots = item.getArray("LotTab");
        assertEquals(2, lots.size());
        assertEquals(new java.math.BigDecimal("4.0000"), ((DataNode) lots.get(1)).getDecimal("Ilosc"));

        List<DataNode> sale = list(store.getSalesOnDate(DAY, 1, 1));
        assertEquals(3, sale.size());
        assertEquals("2", sale.get(0).getString("CustomerExternalId"));
        assertEquals("Faktura dla Hurt", ((DataNode) sale.get(0).getArray("Descriptions").get(0)).getString("Description"));
        assertEquals(1, sale.get(0).getArray("VatTable").size());
        assertEquals(List.of("1", "2"), List.of(sale.get(1).getString("ExternalId"), sale.get(2).getString("ExternalId")));
        assertEquals(1, list(store.getPaymentsOnDate(DAY, 1, 1)).get(0).getArray("ConnectedDocumentTableRozlicza").size());
        assertEquals(2, list(store.getWriteOffsOnDate(DAY, 1, 1)).size());
    }
}
