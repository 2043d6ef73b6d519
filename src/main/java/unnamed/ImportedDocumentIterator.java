/*
 * Streams imported documents as one flat sequence of DataNode rows, where each document header map
 * is followed by one map per item of that document. A header cursor from
 * CashDeskLoader.openDocuments drives the outer loop. When next reads a header, it gathers notes,
 * totals, links, customer and VAT rows, then opens an item cursor in lineIterator. While
 * lineIterator is non-null, next builds item maps that reuse per-document state set from that
 * header: documentId, docType, docNumber, the price flags and hasBatches. hasNext closes and
 * clears an exhausted item cursor, so callers must call hasNext before each next for the header
 * branch to be reached again.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Document iterator: returns each document header followed by its items.
 *
 */
class ImportedDocumentIterator implements Cursor {
    /**
     * Cursor over document headers. It is opened once by the chosen initializer and read only in
     * the header branch of next.
     */
    private Cursor headerIterator;
    /**
     * Item cursor of the current document. Null means the next call to next reads a header;
     * hasNext closes it and sets it back to null once it is exhausted.
     */
    private Cursor lineIterator;
    private DbConnection dbSession;
    private int storeId;
    /**
     * DokId of the current header. Item lookups (price hints, comments, lots) and the error
     * message in next use it.
     */
    private int documentId;
    /**
     * Re-read from LotQueries for every header, and set to false if that query throws. Lot tables
     * are built only when both this and withLots are true.
     */
    private boolean hasBatches = false;
    private String docNumber = "";
    /**
     * The four price flags below are per-document state: they are reset and recomputed for each
     * header and copied into every item map of that document.
     */
    private boolean retailPriceGross = false;
    private boolean purchasePriceGross = false;
    private boolean sourceRetailVatFromValue = false;
    private int priceRetailPurchaseMode = 0;
    private ExternalIdMapper idMapper;
    /**
     * TypDok of the current header, or -1 before the first header is read. Many item branches
     * switch on it.
     */
    private int docType = -1;
    /**
     * Only the constructor that takes a LotMode can set this, so the other constructors never emit
     * LotTab.
     */
    private boolean withLots = false;
    /**
     * Optional. When it is non-null, its output for each item row is merged into the item map.
     */
    private RowConverter converter;

    /**
     * Wraps the single store id in a one-element array and opens headers through the openDocuments
     * overload that takes no LotMode.
     */
    ImportedDocumentIterator(DbConnection session, int docStoreId, ChangeDate timeStamp1, ChangeDate timeStamp2, int docType,
                             int storeId, ExternalIdMapper idMapper, RowConverter converter) {
        initializeWithSourceId(session, new int[]{docStoreId}, timeStamp1, timeStamp2, docType, storeId, idMapper, converter);
    }

    /**
     * Takes the same parameter types as the first constructor but with storeId last, which is how
     * Java tells the two apart; it opens headers with LotMode.NOTHING.
     */
    ImportedDocumentIterator(DbConnection session, int docStoreId, ChangeDate timeStamp1, ChangeDate timeStamp2, int docType,
                             ExternalIdMapper idMapper, RowConverter converter, int storeId) {

        initialize(session, new int[]{docStoreId}, timeStamp1, timeStamp2, docType, idMapper, converter, storeId);

    }


    /**
     * The only constructor that passes a caller-chosen LotMode to openDocuments and can enable
     * per-item lot tables.
     */
    ImportedDocumentIterator(DbConnection session, int docStoreId, ChangeDate timeStamp1, ChangeDate timeStamp2, int docType,
                             ExternalIdMapper idMapper, RowConverter converter, int storeId, boolean withLots, LotMode lotsMode) {

        initializeWithLots(session, new int[]{docStoreId}, timeStamp1, timeStamp2, docType, idMapper, converter, storeId, withLots, lotsMode);

    }

    /**
     * Same as the first constructor, but headers are read for several store ids at once.
     */
    ImportedDocumentIterator(DbConnection session, int[] docStoreIds, ChangeDate timeStamp1, ChangeDate timeStamp2, int docType,
                             int storeId, ExternalIdMapper idMapper, RowConverter converter) {

        initializeWithSourceId(session, docStoreIds, timeStamp1, timeStamp2, docType, storeId, idMapper, converter);
    }


    /**
     * Stores the shared dependencies and opens the header cursor with LotMode.NOTHING; withLots
     * stays false.
     */
    private void initialize(DbConnection session, int[] docStoreIds, ChangeDate timeStamp1, ChangeDate timeStamp2, int docType,
                            ExternalIdMapper idMapper, RowConverter converter, int storeId) {
        this.storeId = storeId;
        this.dbSession = session;
        this.idMapper = idMapper;
        this.converter = converter;

        headerIterator = CashDeskLoader.openDocuments(session, docType, docStoreIds, timeStamp1, timeStamp2, LotMode.NOTHING, true);
    }

    /**
     * Like initialize, but forwards lotsMode to openDocuments and records withLots for the item
     * branch.
     */
    private void initializeWithLots(DbConnection session, int[] docStoreIds, ChangeDate timeStamp1, ChangeDate timeStamp2, int docType,
                                    ExternalIdMapper idMapper, RowConverter converter, int storeId, boolean withLots, LotMode lotsMode) {
        this.storeId = storeId;
        this.dbSession = session;
        this.idMapper = idMapper;
        this.converter = converter;
        headerIterator = CashDeskLoader.openDocuments(session, docType, docStoreIds, timeStamp1, timeStamp2, lotsMode, true);
        this.withLots = withLots;
    }

    /**
     * Like initialize, but uses the openDocuments overload without a LotMode argument.
     */
    private void initializeWithSourceId(DbConnection session, int[] docStoreIds, ChangeDate timeStamp1, ChangeDate timeStamp2, int docType,
                                        int storeId, ExternalIdMapper idMapper,
                                        RowConverter converter) {
        this.storeId = storeId;
        this.dbSession = session;
        this.idMapper = idMapper;
        this.converter = converter;
        headerIterator = CashDeskLoader.openDocuments(session, docType, docStoreIds, timeStamp1, timeStamp2, true);
    }

    /**
     * Closes the item cursor before the header cursor. Both null checks are needed because
     * lineIterator is null between documents, and headerIterator is null if opening it failed.
     */
    @Override
    public void close() {
        if (lineIterator != null)
            lineIterator.close();

        if (headerIterator != null)
            headerIterator.close();
    }

    @Override
    @SneakyThrows
    public DataNode next() {
        try {
            // if linesIterator is a null then this we expect new header
            if (lineIterator == null) {
                DataNode tmp = headerIterator.next();
                // build Document

                DataMap result = new DataMap();

                // The id is stored in the field first because every later lookup, the item branch
                // and the error message depend on it.
                documentId = tmp.getInteger("DokId").intValue();

                result.put("ExternalId", "" + documentId);

                try {
                    // Lot tracking is checked again for every header; a failure is only printed
                    // and disables lot tables for this document.
                    hasBatches = LotQueries.isLotTrackingEnabled(dbSession, false);
                }
                catch (Exception e) {
                    hasBatches = false;
                    e.printStackTrace();
                }

                // Descriptions always starts with exactly one default entry, and more entries are
                // appended below depending on notes and docType.
                JsonArray description = new JsonArray(ParamType.STRUCT);
                DataNode message = DocNoteWriter.findNote(documentId,
                        85, dbSession, false);
                DataNode inWZapisie = DocNoteWriter.findNote(documentId,
                        110, dbSession, false);
                // DokumentWZapisie is added only when note 110 exists; it is never set to false.
                if (inWZapisie != null) {
                    result.put("DokumentWZapisie", true);
                }

                // The default entry is Type 8 with the text "importedDocument". If note 85 exists,
                // the same entry becomes Type 24 with that note's tekst.
                DataMap dm = new DataMap();
                dm.put("Type", 8);
                dm.put("Description", "importedDocument");

                if (message != null) {
                    dm.put("Type", 24);
                    dm.put("Description", message.getString("tekst"));
                }

                description.add(dm);

                // connected id
                Integer connectedDocStoreId = DocumentLinks.getConnectedDocumentId(documentId, dbSession, false);
                // ConnectedDocumentExtId is added only when a connected document exists, and it is
                // written as a string.
                if (connectedDocStoreId != null) {
                    result.put("ConnectedDocumentExtId", connectedDocStoreId.toString());
                }

                result.put("LastUpdate", tmp.getTimestamp("Zmiana"));

                DataNode doc = CashDeskLoader.getDocument(documentId, dbSession, false);

                DataArray assortmentNotImported = CashDeskLoader.getSkippedAssortment(dbSession, storeId, documentId, false);
                // An empty skipped-assortment list gives AllProductInPos true. Otherwise the list
                // itself is added as AsortSkipped, with AllProductInPos false.
                if (assortmentNotImported.size() == 0) {
                    result.put("AllProductInPos", true);
                }
                else {
                    result.put("AsortSkipped", assortmentNotImported);
                    result.put("AllProductInPos", false);
                }

                // Kept in a field so that every item of this document can repeat it as DocNr.
                docNumber = doc.getString("NrDok");
                result.put("DocNumber", doc.getString("NrDok"));
                // IsActive is true only when Aktywny equals 1.
                result.put("IsActive", doc.getInteger("Aktywny").intValue() == 1);
                result.put("Netto", doc.getDecimal("Netto"));
                result.put("Tax", doc.getDecimal("Podatek"));
                result.put("NettoStore", doc.getDecimal("NettoMag"));
                result.put("TaxStore", doc.getDecimal("PodatekMag"));
                result.put("All", doc.getDecimal("Razem"));
                result.put("NettoDet", doc.getDecimal("NettoDet"));
                result.put("TaxDet", doc.getDecimal("PodatekDet"));
                result.put("PriceLevel", doc.getInteger("PoziomCen"));

                // Saved in the field so the item branch, which runs on later calls, can still
                // branch on the document's type.
                docType = doc.getInteger("TypDok");
                // For type 3, the connected document's CashDeskState supplies ExternalDocNumber
                // and ExternalDocId. Both are skipped when there is no connected id or it is not
                // positive.
                if (docType == 3) {
                    Integer correctedDoc = DocumentLinks.getConnectedDocumentId(documentId, dbSession, false);

                    if (correctedDoc != null && correctedDoc > 0) {
                        CashDeskState state = CashDeskState.load(correctedDoc, dbSession, false);

                        result.put("ExternalDocNumber", state.getNumber());
                        result.put("ExternalDocId", state.getDocId() + "");
                    }
                }

                // For types 5 and 6 the document's own number is the ExternalDocNumber. These
                // types never reach the type-3 branch, so the two writes cannot clash.
                if (docType == 6 || docType == 5) {
                    result.put("ExternalDocNumber", docNumber);
                }


                // Type 24 alone gets notes 8, 18 and 32 as description entries of Types 28, 29 and
                // 30, plus its settlement rows.
                if (docType == 24) {
                    DataNode messag2 = DocNoteWriter.findNote(documentId,
                            8, dbSession, false);
                    if (messag2 != null) {
                        dm = new DataMap();

                        dm.put("Type", 28);
                        dm.put("Description", messag2.getString("tekst"));
                        messag2 = null;
                        description.add(dm);
                    }

                    DataNode message3 = DocNoteWriter.findNote(documentId,
                            18, dbSession, false);
                    if (message3 != null) {
                        dm = new DataMap();

                        dm.put("Type", 29);
                        dm.put("Description", message3.getString("tekst"));
                        description.add(dm);

                        message3 = null;
                    }

                    DataNode message4 = DocNoteWriter.findNote(documentId,
                            32, dbSession, false);
                    if (message4 != null) {
                        dm = new DataMap();

                        dm.put("Type", 30);
                        dm.put("Description", message4.getString("tekst"));
                        description.add(dm);

                        message4 = null;

                    }

                    // Settlement rows are copied into ConnectedDocumentTableRozlicza. Any failure
                    // is printed and rethrown as DataException, and the finally block closes the
                    // settlement cursor on both paths.
                    Cursor settles = SettlementQueries.openSettlements(documentId, dbSession);

                    JsonArray connectedDocumentTable = new JsonArray(ParamType.STRUCT);
                    try {
                        while (settles.hasNext()) {
                            DataNode row = settles.next();
                            connectedDocumentTable.add(row);
                        }

                        result.put("ConnectedDocumentTableRozlicza", connectedDocumentTable);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        throw new DataException(e.getMessage(), e);
                    }
                    finally {
                        settles.close();
                    }
                }

                // Note 17 is added as a Type 0 entry for every document type.
                DataNode message5 = DocNoteWriter.findNote(documentId,
                        17, dbSession, false);
                if (message5 != null) {
                    dm = new DataMap();
                    dm.put("Type", 0);
                    dm.put("Description", message5.getString("tekst"));
                    description.add(dm);
                }
                
                DataNode deliveryInTransit = DocNoteWriter.findNote(documentId,
                        119, dbSession, false);
                if (deliveryInTransit != null) {
                    // The tekst of note 119 must be an integer. A non-numeric value throws
                    // NumberFormatException, which the DbException handler does not catch.
                    int inTransitState = Integer.parseInt(deliveryInTransit.getString("tekst"));

                    result.put("TreatAsAccepted", inTransitState);

                    result.put("ExternalOperatorId", doc.getInteger("UzId") + "");

                    // DeliveryInTransit repeats TreatAsAccepted, but only for types 2, 3 and 6.
                    if (docType == 6 || docType == 3 || docType == 2) {
                        result.put("DeliveryInTransit", inTransitState);
                    }
                }

                // MWConnectedWithMP is set to true as soon as any value in the connected-document
                // list equals 3, and it is omitted otherwise.
                if (docType == 6) {
                    List<Integer> connectedDocs = DocumentLinks.getConnectedDocuments(documentId, dbSession, false);

                    Iterator<Integer> cit = connectedDocs.iterator();

                    while (cit.hasNext()) {
                        Integer elem = cit.next();
                        if (elem.intValue() == 3) {
                            result.put("MWConnectedWithMP", true);
                            break;
                        }
                    }
                }

                result.put("Descriptions", description);


                // Types 24 and 49 report Opcja1 as Status. Type 16 sets Status from Opcja2 further
                // down.
                if (docType == 24
                        || docType == 49) {
                    result.put("Status", doc.getInteger("Opcja1"));
                }

                // For type 1, asDeliverer is true only when Opcja1 equals 1.
                if (docType == 1) {
                    result.put("asDeliverer", doc.getInteger("Opcja1") == 1);
                }

                // The external type comes from DocTypeMapper, and type 26 may overwrite it below.
                result.put("Type", DocTypeMapper.toExternalType(doc.getInteger("TypDok")));

                // For type 26 with a connected document, Type becomes a transaction code taken
                // from that document's status: status 2 gives 1008, and statuses -1, 1, 3 or any
                // other value give 1004.
                if (docType == 26) {
                    Integer cdDocType = DocumentLinks.getConnectedDocumentId(documentId, dbSession, false);

                    if (cdDocType != null) {
                        CashDeskState state = CashDeskState.load(cdDocType, dbSession, false);

                        int docReturnExchangeState = state.getStatus();

                        int typeTransactionNBP = 1004;
                        switch (docReturnExchangeState) {
                            case -1:
                                break;
                            case 1:
                                break;
                            case 2:
                                typeTransactionNBP = 1008;
                                break;
                            case 3:
                                typeTransactionNBP = 1004;
                                break;
                        }
                        result.put("Type", typeTransactionNBP);
                    }
                }

                // Date1 and Date2 are added only when their source timestamps are non-null, so
                // consumers must treat them as optional.
                result.put("Zmiana", doc.getTimestamp("Zmiana"));
                if (doc.getTimestamp("DataDod") != null) {
                    result.put("Date1", doc.getTimestamp("DataDod"));
                }

                if (doc.getTimestamp("DataPom") != null) {
                    result.put("Date2", doc.getTimestamp("DataPom"));
                }

                // The per-document flags are reset for each header so an earlier document's flags
                // do not carry over.
                retailPriceGross = false;
                purchasePriceGross = false;
                priceRetailPurchaseMode = 0;
                sourceRetailVatFromValue = false;

                // For type 16, Value1 = Kwota7 + Kwota8 and Value2 = Value1 − (Kwota1 + Kwota2).
                // Example: Kwota7 10, Kwota8 5, Kwota1 4, Kwota2 2 give Value1 15 and Value2 9.
                // Type 16 also forces retailPriceGross.
                if (doc.getInteger("TypDok").intValue() == 16) {
                    DecimalValue value_1 = DecimalValues.valueOf(doc.getDecimal("Kwota7")).add(
                            DecimalValues.valueOf(doc.getDecimal("Kwota8")));
                    result.put("Value1", value_1.toBigDecimal());
                    DecimalValue value_2 = value_1.add(DecimalValues.valueOf(
                            doc.getDecimal("Kwota1")).add(
                            DecimalValues.valueOf(doc.getDecimal("Kwota2"))).negate());

                    result.put("Value2", value_2.toBigDecimal());

                    result.put("Status", doc.getInteger("Opcja2"));
                    retailPriceGross = true;
                }

                // Either gross flag is only ever raised here, never cleared, so type 16's forced
                // retail flag survives a CenySpBrutto of 0.
                if (doc.getInteger("CenySpBrutto").intValue() == 1) {
                    retailPriceGross = true;
                }

                if (doc.getInteger("CenyZakBrutto").intValue() == 1) {
                    purchasePriceGross = true;
                }

                // Only type 6 with Opcja1 equal to 0 sets mode 2. The item branch emits
                // IsPriceRetailPurchase only when this is above 0.
                if (docType == 6 && doc.getInteger("Opcja1").intValue() == 0) {
                    priceRetailPurchaseMode = 2;
                }

                // For types 2, 3 and 4, an Opcja3 of 1 makes every item carry
                // isSourceRetailVatFromValue.
                if (docType == 2 || docType == 3 || docType == 4) {
                    if (doc.getInteger("Opcja3").intValue() == 1) {
                        sourceRetailVatFromValue = true;
                    }
                }

                ChangeDate docDate = DateTimeFactory.fromTimestamp(doc.getTimestamp("Data"));
                ChangeDate changeDate = DateTimeFactory.fromTimestamp(tmp.getTimestamp("Zmiana"));

                // OperationDate depends on how the header's change time relates to the document
                // date. On the same calendar day it is the change time. When
                // changeDate.compareTo(docDate) is -1 it is the document's Data. Otherwise it is
                // the document date at 23:59.
                if (changeDate.getYear() == docDate.getYear() && changeDate.getMonth() == docDate.getMonth() && changeDate.getDay() == docDate.getDay()) {
                    // changeDate and docDate in one day
                    result.put("OperationDate", changeDate.toTimestamp());
                }
                else if (changeDate.compareTo(docDate) == -1) {
                    // operation date is before docDate
                    result.put("OperationDate", doc.getTimestamp("Data"));
                }
                else {
                    // Starts as the document's Data, so if building the 23:59 value throws
                    // DateTimeException, the exception is only printed and this value is used
                    // instead.
                    ChangeDate fixedOp = DateTimeFactory.fromTimestamp(doc.getTimestamp("Data"));
                    try {
                        fixedOp = DateTimeFactory.of(docDate.getYear(), docDate.getMonth(), docDate.getDay(),
                                23, 59);
                    }
                    catch (DateTimeException e) {
                        e.printStackTrace();
                    }

                    result.put("OperationDate", fixedOp.toTimestamp());
                }


                // Type 100 always reports the document's Data, overriding whichever branch above
                // ran.
                if (doc.getInteger("TypDok").intValue() == 100) {
                    result.put("OperationDate", doc.getTimestamp("Data"));
                }

                DataNode client = DocumentCustomers.getCustomer(documentId, dbSession, false);
                if (client != null) {
                    // The internal KontrId is translated through idMapper before it is exposed.
                    result.put("CustomerExternalId", idMapper.getCustomerExternalId(client.getInteger("KontrId").intValue()));
                }

                if (docType == 6
                        || docType == 5) {
                    // For types 5 and 6, the customer id of the document's store replaces any
                    // CustomerExternalId set above. MagazynCentralny is true only when
                    // StoreMapping reports store type 2.
                    Integer clientId = StoreCustomers.getCustomerIdForStore(doc.getInteger("MagId").intValue(),
                            dbSession, false);

                    if (clientId != null) {
                        boolean magazynCentralny = false;

                        result.put("CustomerExternalId", clientId + "");

                        if (StoreMapping.find(dbSession,
                                clientId, false).getStoreType().intValue() == 2) {
                            magazynCentralny = true;
                        }

                        result.put("MagazynCentralny", magazynCentralny);
                    }
                }

                JsonArray vatItems = new JsonArray(ParamType.STRUCT);

                DataArray vat = VatTotals.getForDocument(documentId, dbSession, false);

                // Each VAT row's Stawka becomes a fraction: 23 gives 0.23, while -1 is kept as -1
                // so tax-free rows stay recognisable in VatTable.
                for (int i = 0; i < vat.size(); i++) {
                    DataNode n = (DataNode) vat.get(i);

                    DataMap nm = new DataMap();
                    int stawka = n.getInteger("Stawka");
                    DecimalValue dv = DecimalValues.valueOf(stawka);
                    if (stawka == -1) {
                        dv = DecimalValues.ONE.negate();
                    }
                    else {
                        dv = dv.multiply(DecimalValues.valueOf(0.01));
                    }

                    nm.put("VatRate", dv.toBigDecimal());

                    nm.put("netto", n.getDecimal("netto"));
                    nm.put("vat", n.getDecimal("Podatek"));

                    // Brutto is computed as Podatek + netto rather than read from a column.
                    nm.put("Brutto", n.getDecimal("Podatek").add(n.getDecimal("netto")));

                    vatItems.add(nm);
                }

                result.put("VatTable", vatItems);

                // Types 4 and 26 read their items from the secondary item source, and all other
                // types from the regular one.
                if (docType == 4 || docType == 26) {
                    lineIterator = DocumentItems.openSecondaryItems(documentId, dbSession, false);

                }
                else {
                    lineIterator = DocumentItems.openItems(documentId, dbSession, false);
                }

                // lineIterator is now open, so the next call builds items. If the document has no
                // items, hasNext closes it and moves on to the next header.
                return result;
            }
            else {
                DataMap result = new DataMap();
                // build Item

                DataNode data = lineIterator.next();

                // TowId selects the product record for Barcode and is translated to
                // ProductExternalId through idMapper.
                int productId = data.getInteger("TowId");

                DataNode prod = ProductUtils.getProduct(productId, dbSession, false);

                result.put("ProductExternalId", idMapper.getProductExternalId(productId));

                result.put("ExternalId", data.getInteger("Kolejnosc").toString());
                // Kolejnosc is the item's position within the document. It becomes the item
                // ExternalId and the key for price hints, comments and lots.
                int index = data.getInteger("Kolejnosc");

                int vatRate = data.getInteger("Stawka");

                // Tax-free items (Stawka -1) get VatRateTaxFree 1 and a VatRateValue of 0. Any
                // other rate is scaled, so 8 gives 0.08 with VatRateTaxFree 0.
                if (vatRate == -1) {
                    result.put("VatRateTaxFree", 1);
                }
                else {
                    result.put("VatRateTaxFree", 0);
                }

                DecimalValue value = DecimalValues.valueOf(vatRate);

                if (vatRate == -1) {
                    value = DecimalValues.ZERO;
                }
                else {
                    value = value.multiply(DecimalValues.valueOf(0.01));
                }

                // Type 100 reports CenaPoRab as the retail price and sends no PurchasePriceNetto.
                // Every other type sends CenaDet as retail and CenaPoRab as purchase.
                if (docType == 100) {
                    result.put("RetailPriceNetto", data.getDecimal("CenaPoRab"));

                }
                else {
                    result.put("RetailPriceNetto", data.getDecimal("CenaDet"));
                    result.put("PurchasePriceNetto", data.getDecimal("CenaPoRab"));
                }


                result.put("VatRateValue", value.toBigDecimal());

                result.put("IloscPlus", data.getDecimal("IloscPlus"));

                result.put("IloscMinus", data.getDecimal("IloscMinus"));

                result.put("CorrectedTotalRetailNetto", data.getDecimal("Wartosc"));

                result.put("PriceLevel", data.getInteger("PoziomCen"));

                result.put("CorrectedTotalPurchaseNetto", data.getDecimal("Wartosc"));

                result.put("OldRetailPriceNetto", data.getDecimal("CenaDet"));

                result.put("OldPurchasePriceNetto", data.getDecimal("CenaDet"));

                result.put("PercentDiscount", data.getDecimal("RabatProc"));

                result.put("Barcode", prod.getString("Kod"));

                // The gross flags come from the header of the document these items belong to,
                // which was set on an earlier call.
                result.put("IsSourcePurchaseValueBrutto",
                        purchasePriceGross);
                result.put("IsSourceRetailValueBrutto", retailPriceGross);

                // The key is added only when the flag is true; it is never sent as false.
                if (sourceRetailVatFromValue) {
                    result.put("isSourceRetailVatFromValue", true);
                }

                result.put("DocNr", docNumber);

                if (priceRetailPurchaseMode > 0) {
                    result.put("IsPriceRetailPurchase", priceRetailPurchaseMode);
                }

                // Metoda 2 sets CalcType 1 directly for types 2, 3, 4 and 6. For type 26 it is set
                // only when price hint 5 leads to an existing connected item.
                if (data.getInteger("Metoda").intValue() == 2) {
                    if (docType == 2
                            || docType == 6
                            || docType == 4
                            || docType == 3) {
                        result.put("CalcType", 1);
                    }
                    else if (docType == 26) {
                        PriceHint priceHint = PriceHint.find(
                                documentId, index,
                                5, dbSession, false);

                        if (priceHint != null) {
                            String tmpVal = priceHint.getValue();

                            // The hint value must be two integers separated by ';': for example
                            // "120;3" looks up DocumentItems.getItem(120, 3). Any other number of
                            // parts is ignored, and a non-numeric part throws
                            // NumberFormatException.
                            String[] elems = tmpVal.split(";");

                            if (elems != null && elems.length == 2) {

                                DataNode outputData = DocumentItems.getItem(Integer
                                        .valueOf(elems[0]), Integer
                                        .valueOf(elems[1]), dbSession,
                                        false);

                                if (outputData != null) {
                                    result.put("ConnectedItemTotalPurchaseNetto",
                                            outputData.getDecimal("wartosc"));
                                    result.put("CalcType", 1);
                                }
                            }
                        }
                    }
                }

                // For types 2 and 3, price hint 7 is passed through unchanged as
                // ChangedPriceRetail.
                if (docType == 2
                        || docType == 3) {
                    PriceHint priceHint = PriceHint.find(documentId, index,
                            7, dbSession, false);

                    if (priceHint != null) {
                        result.put("ChangedPriceRetail", priceHint.getValue());
                    }
                }

                // For type 49, comment kind 3 for this position and product supplies Comment1 and
                // Comment2.
                if (docType == 49) {
                    ItemComment comment = ItemComment.find(
                            documentId, index, productId,
                            3, dbSession, false);

                    if (comment != null) {
                        result.put("Comment1", comment.getComment1());

                        result.put("Comment2", comment.getComment2());
                    }
                }

                if (withLots) {

                    if (hasBatches) {
                        // All lot rows of the document are read again for each item, then only
                        // those whose order matches this item's Kolejnosc are used.
                        Cursor lotsCursor = LotQueries.openDocumentLots(dbSession, documentId, false);
                        HashMap<String, ItemLot[]> lots = new HashMap<String, ItemLot[]>();
                        try {
                            while (lotsCursor.hasNext()) {
                                DataNode line = lotsCursor.next();

                                // Only rows with Znaczenie 0 are grouped. The map key is the lot's
                                // order as a string, so it matches the Integer.toString(index)
                                // lookup below.
                                if (line.getInteger("Znaczenie").intValue() == 0) {
                                    ItemLot lot = new ItemLot(line);
                                    ItemLot[] arrays = lots.get(Integer.toString(lot.order));
                                    if (arrays == null) {
                                        arrays = new ItemLot[1];
                                        arrays[0] = lot;
                                    }
                                    else {
                                        // Each further lot for the same order grows the array by
                                        // one and copies the earlier entries. For example, a third
                                        // lot turns an array of length 2 into one of length 3.
                                        ItemLot[] tmpL = new ItemLot[arrays.length + 1];
                                        for (int i = 0; i < arrays.length; i++) {
                                            tmpL[i] = arrays[i];
                                        }

                                        tmpL[tmpL.length - 1] = new ItemLot(line);
                                        arrays = tmpL;
                                    }
                                    lots.put(Integer.toString(lot.order), arrays);
                                }
                            }
                        }
                        catch (Exception e) {
                            throw new DataException(e.getMessage(), e);
                        }
                        finally {
                            // The lot cursor is closed even when reading fails, and the failure is
                            // rethrown as DataException.
                            if (lotsCursor != null) {
                                lotsCursor.close();
                            }
                        }


                        ItemLot[] resultRows = lots.get(Integer.toString(index));
                        if (resultRows != null) {
                            JsonArray lotsTable = new JsonArray(
                                    ParamType.STRUCT);

                            for (int i = 0; i < resultRows.length; i++) {
                                DataMap dma = new DataMap();
                                dma.put("PmId", resultRows[i].pmId);
                                dma.put("TowId", resultRows[i].towId);
                                dma.put("NrPartii", resultRows[i].lotNumber);
                                dma.put("SeriaProd", resultRows[i].serial);
                                // Quantity and purchase price are sent as absolute values, so a
                                // lot row with -5 is reported as 5.
                                dma.put("Ilosc",
                                        resultRows[i].quantity.toBigDecimal().abs());
                                dma.put("CenaZak",
                                        resultRows[i].purchasePrice.toBigDecimal().abs());

                                if (resultRows[i].productionDate != null) {
                                    dma.put("DataProd", resultRows[i].productionDate.toTimestamp());
                                }

                                if (resultRows[i].expiryDate != null) {
                                    dma.put("DataWazn", resultRows[i].expiryDate.toTimestamp());
                                }

                                // The four Describe fields are added only when they are non-null.
                                if (resultRows[i].description1 != null) {
                                    dma.put("Describe1", resultRows[i].description1);
                                }

                                if (resultRows[i].description2 != null) {
                                    dma.put("Describe2", resultRows[i].description2);
                                }

                                if (resultRows[i].description3 != null) {
                                    dma.put("Describe3", resultRows[i].description3);
                                }

                                if (resultRows[i].description4 != null) {
                                    dma.put("Describe4", resultRows[i].description4);
                                }

                                lotsTable.add(dma);
                            }

                            result.put("LotTab", lotsTable);
                        }
                    }
                }

                // With a converter, the converter's fields are merged in and the map is returned
                // at once, so TekstPozPowiazaniePozycji is never read in that case.
                if (converter != null) {
                    return JsonUtils.merge(result, converter.convert(data));
                }
                else if (data.hasField("TekstPozPowiazaniePozycji")) {
                    if (data.getString("TekstPozPowiazaniePozycji") != null) {
                        result.put("connectedItemIndexExt", data.getString("TekstPozPowiazaniePozycji"));
                    }
                }

                return result;
            }
        }
        catch (DbException e) {
            // The message names the DokId of the document being read when the database error
            // occurred.
            throw new DataException("Błąd podczas odczytu dokumentu o DokId=" + documentId);
        }
    }

    /**
     * Besides answering, this moves the iteration forward: an exhausted item cursor is closed and
     * set to null so that next returns to the header branch. It then reports whether another
     * header remains.
     */
    @Override
    public boolean hasNext() {
        if (lineIterator != null) {
            if (!lineIterator.hasNext()) {
                // release resources
                lineIterator.close();
                lineIterator = null;
                return headerIterator.hasNext();
            }
            else {
                return true;
            }
        }
        else {
            return headerIterator.hasNext();
        }
    }

    /**
     * No cursor name is used, so an empty string is returned.
     */
    @Override
    public String getName() {
        return "";
    }
}
