package unnamed;
import java.util.logging.Level;

import lombok.SneakyThrows;

class DbxRequestHandler implements PosServiceHandler {


    @Override
    @SneakyThrows
    public Object dispatch(String prefix, ServerRequest request) {
        // logPrefix is an instance field overwritten on every call, and getDisplayName() reads it.
        // Concurrent dispatches on one instance would share it. copy() gives each caller a
        // separate instance with its own prefix.
        logPrefix = prefix;
        Object returnValue = null;
        // This starts as "" so the unsupported-function message below always has a value. It is
        // only reached after "Function" has been read without an exception.
        String functionName = "";
        boolean supported = true;

        DataNode json = request.getData();
        try {
            functionName = json.getString("Function");
            // Crypto.functionOf maps the "Function" string to a constant. Case labels and the
            // methods they call do not always share a name, so go by the method actually invoked
            // when tracing a function.
            switch (Crypto.functionOf(functionName)) {
                case dataExchangeObject:
                    returnValue = readDataExchangeObject(json);
                    break;
                case readProductStock:
                    // Central-database reads follow the same order: commit first, then read, then
                    // close the link. If the read throws, closeSession is not reached here, and
                    // the link stays as it is until release().
                    commit();
                    returnValue = readProductStock(prefix, json);
                    closeSession();
                    break;
                case readAllProductStock:
                    commit();
                    returnValue = readAllProductStock(prefix, json);
                    closeSession();
                    break;
                case readCustomerSaleLimitInfo:
                    commit();
                    returnValue = readCustomerLimitInfo(prefix, json);
                    closeSession();
                    break;
                case readMW:
                    commit();
                    returnValue = readPosState(prefix, json);
                    closeSession();
                    break;
                case notifySavedDocument:
                    commit();
                    returnValue = updateDocLastUpdate(prefix, json);
                    closeSession();
                    break;
                case echo:
                    returnValue = echoParams(prefix, json);
                    break;
                case saveDocument:
                    commit();
                    readDocNumber(prefix, json);
                    closeSession();
                    // The reply is the request node itself. Whatever readDocNumber returns is not
                    // used, so any change readDocNumber makes to the node is what the client gets
                    // back.
                    returnValue = json;
                    break;
                case getInfoAllocateProductGroupOnPos:
                    returnValue = readProductGroupAllocationInfo();
                    break;
                case readBarcodeFormats:
                    returnValue = readBarcodeFormats();
                    break;
                case readCategories:
                    returnValue = readCategories(json);
                    break;
                case readCommentsForPayIn:
                    returnValue = readRegistry();
                    break;
                case readCommentsForPayOut:
                    returnValue = readStatus();
                    break;
                case readCommentsForInvoiceForReceipt:
                    returnValue = readCommentsForInvoiceForReceipt();
                    break;
                case readCommentsForReceiptRefund:
                    returnValue = readDictionary();
                    break;
                case readCommentsForInternalDeliveryCorrection:
                    returnValue = readCommentsForInternalDeliveryCorrection();
                    break;
                case readCommentsForDomesticRelease:
                    returnValue = readCounters();
                    break;
                case readCurrencies:
                    returnValue = readBalances();
                    break;
                case readCurrencyRates:
                    returnValue = readByLastDate(json);
                    break;
                case readCustomerCardFormats:
                    returnValue = readFormats();
                    break;
                case readCustomersByTime:
                    returnValue = readAllCustomerTypes(json);
                    break;
                case readCustomersByTimePaczka:
                    returnValue = readKontrahentsSince(json);
                    break;
                case readDiscountLevel:
                    returnValue = readDiscountLevels();
                    break;
                case readDocNumberFormats:
                    returnValue = readDocNumberFormats();
                    break;
                case readFormulaPatterns:
                    returnValue = readFormulaPatterns();
                    break;
                case readProductShiftPatterns:
                    returnValue = readProductShiftPatterns();
                    break;
                case readOperators:
                    returnValue = readOpenPassword(json);
                    break;
                case readProfiles:
                    returnValue = readParamGroup(json);
                    break;
                case readPaymentForms:
                    returnValue = readPrinters();
                    break;
                case readPricePlanProducts:
                    returnValue = readPricePlanProducts(json);
                    break;
                case readPos:
                    returnValue = readAsortAll();
                    break;
                case readProductGroups:
                    returnValue = readProductGroups();
                    break;
                case readProductsByAsort:
                    returnValue = readProductsByAsort(json);
                    break;
                case readProductsByTime:
                    returnValue = readProductsByTime(json);
                    break;
                case readProductsByTimePaczka:
                    returnValue = readProductsByTimeBatch(json);
                    break;
                case readProductsToDeleteByAsort:
                    returnValue = readProductsToDeleteByAsort(json);
                    break;
                case readRulesDiscountLoyaltySystem:
                    returnValue = readDiscountLoyaltyRules();
                    break;
                case readServiceReceiptsOnMarketDb:
                    returnValue = readServiceReceiptsOnMarketDb(json);
                    break;
                case readShopInfo:
                    returnValue = readShopInfo(json);
                    break;
                case readCompanyInfo:
                    returnValue = readCompanyInfo(json);
                    break;
                case readUnitNames:
                    returnValue = readUnitNames();
                    break;
                case readVatRates:
                    returnValue = readVatRates();
                    break;
                case sendCorrectionFormula:
                    returnValue = getStockLevels(json);
                    // The listener is notified only after the send handler returns normally. An
                    // exception from the handler skips the notification and goes to the catch
                    // blocks below.
                    notifyExchangeListener();
                    break;
                case sendDailyFiscalReport:
                    returnValue = getInventory(json);
                    notifyExchangeListener();
                    break;
                case sendDomesticRelease:
                    returnValue = getStockMoves(json);
                    notifyExchangeListener();
                    break;
                case sendExternalRelease:
                    returnValue = getReportSummary(json);
                    notifyExchangeListener();
                    break;
                case sendFormula:
                    returnValue = getPayments(json);
                    notifyExchangeListener();
                    break;
                case sendInvoice:
                    returnValue = getSalesSummary(json);
                    notifyExchangeListener();
                    break;
                case sendReceipt:
                    returnValue = sendReceipt(json);
                    notifyExchangeListener();
                    break;
                case sendReceiptBill:
                    returnValue = clearTemporary(json);
                    notifyExchangeListener();
                    break;
                case sendReceiptRefund:
                    returnValue = fetchRecords(json);
                    notifyExchangeListener();
                    break;
                case sendServiceReceipt:
                    returnValue = resetState(json);
                    notifyExchangeListener();
                    break;
                case sendShiftClearingDoc:
                    returnValue = getCounters(json);
                    notifyExchangeListener();
                    break;
                case signalPosPremiumExportCompleted:
                    returnValue = cleanUp(json);
                    break;
                case startDbxSessionAsPrinter:
                    returnValue = startSessionAsPrinter(json);
                    break;
                case stopDbxSession:
                    returnValue = stopSession(json);
                    break;
                case sendExternalDelivery:
                    returnValue = getDocumentHeaders(json);
                    notifyExchangeListener();
                    break;
                case sendInternalDelivery:
                    returnValue = getDocumentLines(json);
                    notifyExchangeListener();
                    break;
                case sendInternalDeliveryCorrection:
                    returnValue = getPriceLists(json);
                    notifyExchangeListener();
                    break;
                case sendInventory:
                    returnValue = getCustomers(json);
                    notifyExchangeListener();
                    break;
                case sendWaste:
                    returnValue = getInventory2(json);
                    notifyExchangeListener();
                    break;
                case getPartieTowaru:
                    returnValue = getCardPaymentsOnDate(json);
                    break;
                case getExternalDelivery:
                    returnValue = getSalesSince(json);
                    break;
                case getPW:
                    returnValue = getSalesOnDate(json);
                    break;
                case getRW:
                    returnValue = getReturnsOnDate(json);
                    break;
                case getZwrotDoDostawy:
                    returnValue = getPurchasesSince(json);
                    break;
                case getZamowienieWewnetrzne:
                    returnValue = getReturnsSince(json);
                    break;
                case getMW:
                    returnValue = getSalesByShop(json);
                    break;
                case getWZ:
                    returnValue = getSalesSummary2(json);
                    break;
                case getObrotOpakowaniami:
                    returnValue = getPurchasesOnDate(json);
                    break;
                case getReklamacja:
                    returnValue = getTransfersOnDate(json);
                    break;
                case getContract:
                    returnValue = getAdjustmentsOnDate(json);
                    break;
                case sendInternalIssue:
                    returnValue = performLookup(json);
                    notifyExchangeListener();
                    break;
                case sendExternalIssue:
                    returnValue = performUpdate(json);
                    notifyExchangeListener();
                    break;
                case sendObrotOpakowaniami:
                    returnValue = performRemove(json);
                    notifyExchangeListener();
                    break;
                case sendReclamation:
                    returnValue = performCount(json);
                    notifyExchangeListener();
                    break;
                case sendZamowienieWewnetrzne: {
                    boolean openSession = false;
                    // This case opens the data service only when it is not already open, and
                    // closes only a session it opened itself. A session the caller opened before
                    // this request stays open afterwards. If performCheck or the listener throws,
                    // the close below is not reached.
                    if (!dataService.isOpen()) {
                        openSession = true;
                        dataService.open();
                    }
                    returnValue = performCheck(json);
                    notifyExchangeListener();
                    if (openSession) {
                        dataService.close();
                    }
                }
                break;
                case sendExternalDeliveryCorrection:
                    returnValue = getRebates(json);
                    notifyExchangeListener();
                    break;
                case getInventory:
                    returnValue = getOrdersSince(json);
                    break;
                case getExternalDeliveryCorrection:
                    returnValue = getWriteOffsOnDate(json);
                    break;
                case readConfigParamsForPos:
                    returnValue = readConfigParamsForPos(json);
                    break;
                case readPointsRuleLoyaltySystem:
                    returnValue = readLoyaltyPointsRules();
                    break;
                case readWebRulesDiscountLoyaltySystem:
                    returnValue = readWebDiscountLoyaltyRules(json);
                    break;
                case sendCustomer:
                    returnValue = getTotals(json);
                    notifyExchangeListener();
                    break;
                case sendProduct:
                    returnValue = getBalances(json);
                    notifyExchangeListener();
                    break;
                case sendZwrotDoDostawcy:
                    returnValue = sendSupplierReturn(json);
                    notifyExchangeListener();
                    break;
                case sendPrzesuniecieTowarowPrzecenionych:
                    returnValue = sendMarkdownGoodsTransfer(json);
                    notifyExchangeListener();
                    break;
                case getWaste:
                    returnValue = getPaymentsOnDate(json);
                    break;
                case sendVignetteDoc:
                    returnValue = flushBuffers(json);
                    break;
                case sendOperator:
                    returnValue = getStockLevels2(json);
                    notifyExchangeListener();
                    break;
                case ReadDokumentZmianaVat:
                    returnValue = getOrdersOnDate(json);
                    break;
                case readMinimarketDok:
                    returnValue = openDocument(json);
                    break;
                case readInternalOrderFromCustomer:
                    returnValue = openInternalOrder(json);
                    break;
                case readMinimarketPozDok:
                    returnValue = openPositionDocument(json);
                    break;
                case sendFifo:
                    returnValue = performAssign(json);
                    notifyExchangeListener();
                    break;
                case sendLotClear:
                    returnValue = performTransfer(json);
                    notifyExchangeListener();
                    break;
                case sendLotStore:
                    returnValue = performSync(json);
                    notifyExchangeListener();
                    break;
                case sendZamowienieZewnetrzne:
                    returnValue = getSuppliers(json);
                    notifyExchangeListener();
                    break;


                case documentCounterIncAndRead:
                    returnValue = getDocumentCounter(json);
                    break;
                case documentCounterRead:
                    returnValue = nextDocumentCounter(json);
                    break;
                case quantityIsAvailable:
                    returnValue = checkQuantityAvailable(json);
                    break;
                case quantityLock:
                    returnValue = checkQuantityAvailableNegative(json);
                    break;
                case quantityRead:
                    returnValue = getQuantity(json);
                    break;
                case quantityRemove:
                    returnValue = updateQuantityPrice(json);
                    break;
                case quantityRemoveLocked:
                    returnValue = setQuantity(json);
                    break;
                case quantityUnlock:
                    returnValue = reduceQuantity(json);
                    break;
                case readAirportData:
                    returnValue = readAirportData(json);
                    break;

                case sendReceiptRefundInvoice:
                    returnValue = sendReceiptRefundInvoice(json);
                    break;

                case mmBlockDocumentToEdit:
                    returnValue = updateIndex(json);
                    break;

                case sendExceptionTab:
                    returnValue = handleExceptionTab(json);
                    break;

                case sendAndReadTime:
                    returnValue = syncServerTime(json);
                    break;

                case sendStanStacji:
                    returnValue = clearCache(json);
                    break;

                case readCashOutForLatestShift:
                    returnValue = readOperator(json);
                    break;

                case isAllDocsOneCommentList:
                    returnValue = readAllDocsOneCommentList();
                    break;

                case readCommentForDoc:
                    returnValue = readDocCodes(json);
                    break;
                case readDataForGastroSet:
                    returnValue = readGastroSet(json);
                    break;

                case isInventoryLotCleared:
                    returnValue = performFetch(json);
                    break;

                case readMMDocParam:
                    returnValue = fetchDbInfo();
                    break;
                case readImagesForConfig:
                    returnValue = getImportedDocuments(json);
                    break;
                case readLotProfiles:
                    returnValue = getAllStocks();
                    break;
                case sendMonitoringTypeDef:
                    returnValue = performStore(json);
                    notifyExchangeListener();
                    break;
                case sendMonitoringOperation:
                    returnValue = performLoad(json);
                    notifyExchangeListener();
                    break;

                case sendMonitoringValChange:
                    returnValue = performClear(json);
                    notifyExchangeListener();
                    break;

                case sendPartClearingDoc:
                    returnValue = getSummary(json);
                    notifyExchangeListener();
                    break;

                case readConfigParams:
                    returnValue = getPcmParameters(json);
                    break;


                case readReceipt:
                    returnValue = readReceipt(json);
                    break;

                case readDocuments:
                    returnValue = readDocumentByNumber(json);
                    break;

                case readCustomerAccount:
                    returnValue = getCustomerAccounts(json);
                    break;

                case sendPosDbUUID:
                    returnValue = checkPosDb(json);
                    notifyExchangeListener();
                    break;

                case rcpEventSend:
                    returnValue = sendRcpEvent(json);
                    notifyExchangeListener();
                    break;


                //---------------CLPos---------------------

                case clPosVerifyConnect:
                    // The clPos cases open the cMarketDb connection before calling their handler
                    // and leave it open when dispatch returns. Because beginTransaction checks
                    // exchangeActive, repeated clPos requests reuse one open connection until
                    // endTransaction() or release() resets the flag.
                    beginTransaction();
                    returnValue = verifyPosConnect(json);
                    break;
                case clPosLoginRequest:
                    beginTransaction();
                    returnValue = clPosLoginRequest(json);
                    break;
                case clPosRegister:
                    beginTransaction();
                    returnValue = registerPos(json);
                    break;
                case clPosUnRegister:
                    beginTransaction();
                    returnValue = unregisterPos(json);
                    break;
                case clPosInitExchangeSession:
                    beginTransaction();
                    returnValue = initExchangeSession(json);
                    break;
                case clPosStartDataExchange:
                    beginTransaction();
                    returnValue = startDataExchange(json);
                    break;
                case initDbVatRate:
                    returnValue = fetchSalesData(json);
                    notifyExchangeListener();
                    break;
                case initDbUnitName:
                    returnValue = fetchPaymentData(json);
                    notifyExchangeListener();
                    break;
                case initDbRegula:
                    returnValue = fetchCashierData(json);
                    notifyExchangeListener();
                    break;
                case initDbCustomerCardFormat:
                    returnValue = fetchArticleData(json);
                    notifyExchangeListener();
                    break;
                case initDbProductGroup:
                    returnValue = fetchTaxData(json);
                    notifyExchangeListener();
                    break;
                case initDbCurrency:
                    returnValue = fetchReceiptData(json);
                    notifyExchangeListener();
                    break;
                case initDbPaymentForm:
                    returnValue = fetchStockData(json);
                    notifyExchangeListener();
                    break;
                case initDbBarcodeFormat:
                    returnValue = fetchClientData(json);
                    notifyExchangeListener();
                    break;
                case initDbDiscountLevel:
                    returnValue = saveReceiptData(json);
                    notifyExchangeListener();
                    break;
                case localParamRead:
                    returnValue = fetchReportData(json);
                    break;
                case localParamWrite:
                    returnValue = saveSalesData(json);
                    notifyExchangeListener();
                    break;
                case initDbProductGroupTree:
                    returnValue = fetchDiscountData(json);
                    notifyExchangeListener();
                    break;
                case readReceiptFooter:
                    returnValue = getReceiptFooter(json);
                    break;
                case readWojewodztwa:
                    returnValue = getProvinces(json);
                    break;
                case readKraje:
                    returnValue = getCountries(json);
                    break;
                case readCategoryGroups:
                    returnValue = readCategoryGroups(json);
                    break;
                case sendInvoiceVAT:
                    returnValue = getCashRegisterInfo(json);
                    notifyExchangeListener();
                    break;
                case initDbGastroSet:
                    returnValue = saveConfigData(json);
                    notifyExchangeListener();
                    break;
                case sendEKopiaRaportuFiskalnego:
                    returnValue = getPriceInfo(json);
                    notifyExchangeListener();
                    break;
                case deleteEKopieRaportuFiskalnego:
                    returnValue = getCustomerInfo(json);
                    notifyExchangeListener();
                    break;
                case readBarcode:
                    returnValue = findByBarcode(json);
                    break;
                case readConsent:
                    returnValue = getItemsChangedSince(json);
                    break;
                case readPersonType:
                    returnValue = getCashiersChangedSince(json);
                    break;
                case readConsentStatus:
                    returnValue = getChangesSince(json);
                    break;
                case readKomplety:
                    returnValue = findByLastName(json);
                    break;
                case readArticle:
                    returnValue = getServerInfo();
                    break;
                case zapiszDokument:
                    returnValue = getPaymentsChangedSince(json);
                    break;
                case readMagazyny:
                    returnValue = readRecords();
                    break;
                case readDefinicjeKodu:
                    returnValue = getDocumentsChangedSince(json);
                    break;
                case readBanks:
                    returnValue = readByStartTime(json);
                    break;
                case readFakturaDoZwrotu:
                    returnValue = getDocument(json);
                    break;
                case odczytajDokumenty:
                    returnValue = getDiscountsChangedSince(json);
                    break;
                case aktualizujDokument:
                    returnValue = getTaxesChangedSince(json);
                    break;
                default:
                    supported = false;
                    break;
            }
        } catch (DataException ex) {
            // Each catch marks the data service as failed before it reports, logs and rethrows.
            // The dataService != null test in the next statement comes after this call.
            dataService.setErrorState(true);
            if (context != null && dataService != null) {
                this.context.reportError(PosType.Pos, dataService.getPosId(), DateTimeFactory.now(), ex);
            }
            // Every DataException escaping the switch gets this same message, not only one thrown
            // while reading "Function". The original exception is kept as the cause and is logged
            // with its own message.
            ServerException exNaN = new ServerException("Brak kodu funkcji", ex);
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw exNaN;
        } catch (InactiveAccountException ex) {
            dataService.setErrorState(true);
            if (context != null && dataService != null) {
                this.context.reportError(PosType.Pos, dataService.getPosId(), DateTimeFactory.now(), ex);
            }
            ServerException exNaN = new ServerException(ex.getMessage(), ex);
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw exNaN;
        } catch (ServerException ex) {
            dataService.setErrorState(true);
            if (context != null && dataService != null) {
                this.context.reportError(PosType.Pos, dataService.getPosId(), DateTimeFactory.now(), ex);
            }
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            // A ServerException is rethrown as is, without wrapping, so messages built by the
            // handlers reach the caller unchanged. This catch has to stay before the Throwable
            // catch, or it would never run.
            throw ex;
        } catch (Throwable ex) {
            dataService.setErrorState(true);
            // The wrapper is built before reporting, so the listener receives a ServerException
            // here. The other catches pass the original exception to the listener.
            ServerException exNaN = new ServerException(ex.getMessage(), ex);
            if (context != null && dataService != null) {
                this.context.reportError(PosType.Pos, dataService.getPosId(), DateTimeFactory.now(), exNaN);
            }
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw exNaN;
        }
        // an unknown function is reported but neither logged nor marked as an error
        if (!supported) {
            ServerException exNaN = new ServerException("Funkcja nie obsługiwana: " + functionName);
            if (context != null && dataService != null) {
                this.context.reportError(PosType.Pos, dataService.getPosId(), DateTimeFactory.now(), exNaN);
            }
            throw exNaN;
        }
        return returnValue;
    }


    /**
     * p_keepBuffers is stored as keepOpen, and copy() passes it on to each copy.
     */
    DbxRequestHandler(ChainServerLink centralDatabase, CashDeskStore dataService, CMarketDatabase cMarketDatabase, AppLogger logger, ExchangeListener context, boolean p_keepBuffers) {
        this.centralDatabase = centralDatabase;
        this.logger = logger;
        this.dataService = dataService;
        this.cMarketDb = cMarketDatabase;
        this.context = context;
        keepOpen = p_keepBuffers;
    }
    private String passwordSalt = "";
    private ExchangeConfig exchangeConfig = null;
    private ExchangeTarget exchangeTarget = null;


    /**
     * This does nothing when there is no central database link. A CommitException is turned into a
     * ServerException with the same message and the original as its cause.
     */
    public void commit() throws ServerException {
        if (centralDatabase != null) {
            try {
                centralDatabase.commit();
            } catch (CommitException ex) {
                throw new ServerException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * This does nothing without a central database link. Unlike commit(), it declares no checked
     * exception.
     */
    public void closeSession() {
        if (centralDatabase != null) {
            centralDatabase.close();
        }
    }

    /**
     * The connection is opened at most once while exchangeActive is true. The flag is set only
     * after open() succeeds, so a failed open is tried again on the next call. Any Throwable from
     * open() becomes a ServerException.
     */
    public void beginTransaction() throws ServerException {
        try {
            if (cMarketDb != null && !exchangeActive) {
                cMarketDb.open();
                exchangeActive = true;
            }
        } catch (Throwable ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    /**
     * This closes the connection and clears the flag whether or not beginTransaction opened it.
     * The next beginTransaction then opens it again.
     */
    public void endTransaction() {
        if (cMarketDb != null) {
            cMarketDb.close();
            exchangeActive = false;
        }
    }


    /**
     * This is true only between a successful cMarketDb.open() in beginTransaction and the next
     * endTransaction() or release().
     */
    private boolean exchangeActive = false;

    protected String logPrefix = "";

    /**
     * The register number is appended only once cashRegisterNumber is set. For example, logPrefix
     * "POS1 " with number 3 gives "POS1 [nr kasy=3]". With no number set, the prefix is returned
     * unchanged.
     */
    protected String getDisplayName() {
        String prefix = logPrefix;
        if (cashRegisterNumber != null) {
            prefix += "[nr kasy=" + cashRegisterNumber + "]";
        }
        return prefix;
    }

    /**
     * This stays null until set, and while it is null getDisplayName() adds nothing.
     */
    protected Integer cashRegisterNumber = null;

    /**
     * The request must carry Params.ExceptionTab as a list. When context is null, the list is
     * still parsed but not reported. Any failure, including a missing node, becomes a
     * ServerException.
     */
    private Object handleExceptionTab(DataNode args) throws ServerException {
        try {
            DataNode arr = args.getNode("Params").getList("ExceptionTab");
            ItemInfo[] errors = ExceptionTabParser.parse(arr);

            if (context != null) {
                this.context.reportExceptions(PosType.Pos, dataService.getPosId(), errors);
            }
            DataMap ret = new DataMap();
            ret.put("Result", true);
            // The reply is always {"Result": true, "Return": {}}, an empty map, when no exception
            // occurs.
            ret.put("Return", new DataMap());
            return ret;
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    /**
     * The client time comes from Params.ClientTime. The listener gets both the client time and the
     * data service time, and only the server time goes back to the client.
     */
    private Object syncServerTime(DataNode args) throws ServerException {
        try {
            ChangeDate date = DateTimeFactory.of(args.getNode("Params").getDate("ClientTime"));
            ChangeDate serverTime = dataService.getCurrentTime();

            if (context != null) {
                this.context.reportTime(PosType.Pos, dataService.getPosId(), date, serverTime);
            }
            DataMap ret = new DataMap();
            DataMap serverTimeNode = new DataMap();
            serverTimeNode.put("ServerTime", serverTime.toValue());
            ret.put("Result", true);
            ret.put("Return", serverTimeNode);
            return ret;
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private Object readOperator(DataNode args) throws ServerException {
        try {
            // A missing or non-numeric OperatorId surfaces as a ServerException through the catch
            // below.
            Integer operatorId = args.getNode("Params").getInteger("OperatorId");
            DataNode operator = dataService.readCashOut(operatorId);

            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", operator);
            return ret;
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private Object readReceipt(DataNode args) throws ServerException {
        try {
            DataNode params = args.getNode("Params");
            Integer shopNumber = null;
            Integer posNumber = null;
            Integer kasaNumber = null;
            ChangeDate receiptDate = null;
            boolean readFromKK = false;
            Integer nrSklepuPytajacego = null;
            Integer dokId = null;

            // These numbers arrive as strings and are parsed with Integer.parseInt. A non-numeric
            // value throws NumberFormatException, which the catch turns into a ServerException. An
            // absent key leaves the value null, and ReadFromKK defaults to false.
            if (params.has("PosNumber")) posNumber = Integer.parseInt(params.getString("PosNumber"));
            if (params.has("SystemNumber")) kasaNumber = Integer.parseInt(params.getString("SystemNumber"));
            if (params.has("Date")) receiptDate = DateTimeFactory.of(params.getDate("Date"));
            if (params.has("ReadFromKK")) readFromKK = params.getBoolean("ReadFromKK");
            if (params.has("NumerSklepuPytajacego"))
                nrSklepuPytajacego = Integer.parseInt(params.getString("NumerSklepuPytajacego"));
            if (params.has("NumerSklepu")) shopNumber = Integer.parseInt(params.getString("NumerSklepu"));
            // DokId, unlike the other numbers, is read directly as an integer rather than parsed
            // from a string.
            if (params.has("DokId")) dokId = params.getInteger("DokId");

            DataNode receipt = dataService.readReceipt(shopNumber, posNumber, kasaNumber, receiptDate, readFromKK, nrSklepuPytajacego, dokId);

            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", receipt);
            return ret;
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private Object readDocumentByNumber(DataNode args) throws ServerException {
        try {
            DataNode params = args.getNode("Params");

            String docNumber = "";

            // Without DocNumber, the empty string is passed to readDocuments.
            if (params.has("DocNumber")) docNumber = params.getString("DocNumber");

            DataNode receipt = dataService.readDocuments(docNumber);

            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", receipt);
            return ret;
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private Object sendSupplierReturn(DataNode args) throws ServerException {

        // When there is no data service, this function is reported as unsupported instead of
        // throwing a NullPointerException.
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataNode r = dataService.sendSupplierReturn(args.getNode("Params"));
            DataMap ret = new DataMap();
            // Handlers reply with {"Result": true, "Return": <data>}. Failures are not encoded in
            // the reply; they are always thrown as ServerException.
            ret.put("Result", true);

            ret.put("Return", r);
            return ret;
        } catch (DbException ex) {
            // DbException prints its stack trace before being wrapped. DataException is wrapped
            // without printing.
            ex.printStackTrace();
            throw new ServerException(ex.getMessage(), ex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private Object sendMarkdownGoodsTransfer(DataNode args) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataNode r = dataService.sendMarkdownGoodsTransfer(args.getNode("Params"));
            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", r);
            return ret;
        } catch (DbException ex) {
            ex.printStackTrace();
            throw new ServerException(ex.getMessage(), ex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode readDataExchangeObject(DataNode args) throws ServerException {
        try {
            // The request is passed through Crypto.decodeObject before the data service sees it.
            // The reply carries the holder's value under "Return".
            ValueHolder oper = dataService.readDataExchangeObject(Crypto.decodeObject(args));
            DataMap result = new DataMap();
            result.put("Result", true);
            result.put("Return", oper.getValue());
            return result;
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        } catch (DbException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    protected AppLogger logger = null;
    protected CashDeskStore dataService = null;
    protected CMarketDatabase cMarketDb = null;
    boolean keepOpen = false;

    @Override
    public PosServiceHandler copy() {
        // Each copy gets its own copies of the three database links, so sessions are not shared
        // between handlers. The logger and the listener are shared. Per-instance state such as
        // logPrefix, cashRegisterNumber and exchangeActive starts fresh in the copy.
        return new DbxRequestHandler(centralDatabase == null ? null : centralDatabase.copy(), dataService == null ? null : dataService.copy(), cMarketDb == null ? null : cMarketDb.copy(), logger, context, keepOpen);
    }

    protected ChainServerLink centralDatabase = null;
    protected ExchangeListener context = null;

    @Override
    public void release() {
        if (centralDatabase != null) centralDatabase.close();
        if (dataService != null) dataService.close();
        if (cMarketDb != null) {
            cMarketDb.close();
            exchangeActive = false;
        }
    }
}
