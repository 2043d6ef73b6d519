package unnamed;

/**
 * Obsługuje żądania wymiany danych: parametry z węzła "Params" przekazuje do magazynu danych
 * i opakowuje wynik w odpowiedź z polami "Result" i "Return".
 */
@SuppressWarnings("unused")
class DbxRequestHandler implements PosServiceHandler {
    /**
     * Store that every handler delegates to. While it is null, the DataNode handlers reject each
     * request as unsupported.
     */
    protected CashDeskStore dataService = null;
    protected ExchangeListener context = null;

    /**
     * Sends the refund invoice described by Params. The store's result goes back under "Return"
     * with "Result" set to true. The unsupported message here names the operation, unlike the
     * generic text used elsewhere.
     */
    private DataNode sendReceiptRefundInvoice(DataNode request) throws ServerException {
        // With no store attached, the handler fails before reading the request.
        if (dataService == null) {
            throw new ServerException("Funkcja dbxSendReceiptRefundInvoice nie obsługiwana");
        }
        DataNode ret;
        try {
            ret = dataService.sendReceiptRefundInvoice(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    /**
     * Reads dictionary data for the criteria in Params and returns the store's node under
     * "Return".
     */
    private DataNode processRequest(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        DataNode ret;
        try {
            ret = dataService.readDictionaryData(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            // For dictionary reads the stack trace is printed before wrapping. Only some handlers
            // print it, so the trace shows up in output for those operations alone.
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }


    /**
     * Store operations that return nothing still answer with an empty map under "Return", so every
     * reply carries the same two keys.
     */
    private DataNode clearCache(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            dataService.clearCacheData(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", new DataMap());
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode clearTemporary(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            dataService.clearTemporaryData(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", new DataMap());
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    /**
     * Params is passed to the store unchanged, and the store decides which keys it needs.
     */
    private DataNode fetchRecords(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataNode ret = dataService.fetchRecords(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode resetState(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            dataService.resetState(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", new DataMap());
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode getCounters(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            // The store call runs inside put. If it throws, the half-built map is dropped and only
            // the exception leaves the method.
            ret2.put("Return", dataService.getCounters(request.getNode("Params")));
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode getSummary(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", dataService.getSummary(request.getNode("Params")));
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode flushBuffers(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            dataService.flushBuffers(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", new DataMap());
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode getTotals(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", dataService.getTotals(request.getNode("Params")));
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode getBalances(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", dataService.getBalances(request.getNode("Params")));
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode getStockLevels2(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", dataService.getStockLevels2(request.getNode("Params")));
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode cleanUp(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            // Only the "clean" value from Params reaches the store, not the whole node. Any other
            // keys in Params are ignored by this handler.
            dataService.cleanUp(DataReader.readValue(request.getNode("Params"), "clean"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", new DataMap());
            return ret2;
        } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    /**
     * Header and line reads share one pattern: the store's node goes under "Return", and a
     * DbException is printed before being wrapped.
     */
    private DataNode getDocumentHeaders(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataNode ret = dataService.getDocumentHeaders(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode getDocumentLines(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataNode ret = dataService.getDocumentLines(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode getPriceLists(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataNode ret = dataService.getPriceLists(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode getRebates(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataNode ret = dataService.getRebates(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode getInventory2(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataNode ret = dataService.getInventory2(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode updateIndex(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            dataService.updateIndex(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", new DataMap());
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode getCustomers(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataNode ret = dataService.getCustomers(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    private DataNode getSuppliers(DataNode request) throws ServerException {
        if (dataService == null) {
            throw new ServerException("Funkcja nie obsługiwana");
        }
        try {
            DataNode ret = dataService.getSuppliers(request.getNode("Params"));
            DataMap ret2 = new DataMap();
            ret2.put("Result", true);
            ret2.put("Return", ret);
            return ret2;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }


    /**
     * Returns the store's Cursor as is, without a Result/Return map, so wrapping the reply is left
     * to the caller. Reads FromDate, magId and KasaId, plus the optional FirstDataExchangeStart.
     */
    private Cursor getSalesSince(DataNode request) throws ServerException {
        try {
            DateValue lastStopSession = null;
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            // FirstDataExchangeStart is optional. When its string is null, the store receives null
            // for lastStopSession and FromDate is the only date passed.
            if (_params.getString("FirstDataExchangeStart") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("FirstDataExchangeStart"));
            }
            return dataService.getSalesSince(fromDate, lastStopSession, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    /**
     * The OnDate handlers take a single FromDate and have no optional session date.
     */
    private Cursor getSalesOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getSalesOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    /**
     * Same contract as getSalesSince, but the shop is read from "ShopNumber" instead of "magId".
     * Key names must match exactly, so a request built for the other handler does not carry the
     * right key.
     */
    private Cursor getSalesByShop(DataNode request) throws ServerException {
        try {
            DateValue lastStopSession = null;
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int nrSklepu = _params.getInt("ShopNumber");
            int kasaId = _params.getInt("KasaId");
            if (_params.getString("FirstDataExchangeStart") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("FirstDataExchangeStart"));
            }
            return dataService.getSalesByShop(fromDate, lastStopSession, nrSklepu, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    /**
     * Also keyed on "ShopNumber", while the other OnDate handlers read "magId".
     */
    private Cursor getSalesSummary2(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int nrSklepu = _params.getInt("ShopNumber");
            int kasaId = _params.getInt("KasaId");
            return dataService.getSalesSummary2(fromDate, nrSklepu, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    /**
     * Returns since a date are keyed on "ShopNumber", but getReturnsOnDate reads "magId". The two
     * return queries expect different request keys.
     */
    private Cursor getReturnsSince(DataNode request) throws ServerException {
        try {
            DateValue lastStopSession = null;
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int nrSklepu = _params.getInt("ShopNumber");
            int kasaId = _params.getInt("KasaId");
            if (_params.getString("FirstDataExchangeStart") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("FirstDataExchangeStart"));
            }
            return dataService.getReturnsSince(fromDate, lastStopSession, nrSklepu, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getReturnsOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getReturnsOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getPurchasesSince(DataNode request) throws ServerException {
        try {
            DateValue lastStopSession = null;
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            if (_params.getString("FirstDataExchangeStart") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("FirstDataExchangeStart"));
            }
            return dataService.getPurchasesSince(fromDate, lastStopSession, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getPurchasesOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getPurchasesOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getTransfersOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getTransfersOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getAdjustmentsOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getAdjustmentsOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getWriteOffsOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getWriteOffsOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    /**
     * Orders follow the same optional FirstDataExchangeStart rule as sales since a date.
     */
    private Cursor getOrdersSince(DataNode request) throws ServerException {
        Cursor ret = null;
        try {
            DateValue lastStopSession = null;
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            if (_params.getString("FirstDataExchangeStart") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("FirstDataExchangeStart"));
            }
            return dataService.getOrdersSince(fromDate, lastStopSession, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    private Cursor getOrdersOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue from = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getOrdersOnDate(from, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    /**
     * Builds the document list for the exchange. Unlike the DataNode handlers above, it catches
     * every Throwable, runtime errors and FromDate parsing failures included, and rethrows it as
     * WrappedException, so callers see one exception type whatever fails. The store's array is
     * nested under "DokTab" inside "Return" rather than placed there directly.
     */
    private DataNode openDocument(DataNode request) throws WrappedException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            int dokId = _params.getInt("DokId");
            DateValue lastStopSession = null;
            // LastStopSession is optional. It is parsed only when the key exists and its string is
            // non-null; otherwise null goes to the store. Testing hasValue first means getString
            // is never called for a missing key.
            if (_params.hasValue("LastStopSession") && _params.getString("LastStopSession") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("LastStopSession"));
            }
            boolean importujZamowienia = false;
            // The flag defaults to false. Only a present key whose value is true turns it on, so
            // an absent key and an explicit false behave the same.
            if (_params.hasValue("importujZamDostawcy") && _params.getBoolean("importujZamDostawcy")) {
                importujZamowienia = true;
            }

            DataArray _retArr = dataService.openDocument(fromDate, lastStopSession, magId, kasaId, dokId, importujZamowienia);
            DataMap _returnArr = new DataMap();
            _returnArr.put("DokTab", _retArr);
            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", _returnArr);
            return ret;
        } catch (Throwable er) {
            throw new WrappedException(er.getMessage(), er);
        }
    }

    /**
     * Same response shape as openDocument, with the array under "DokTab". Any Throwable is
     * rethrown as WrappedException.
     */
    private DataNode openInternalOrder(DataNode request) throws WrappedException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            int dokId = _params.getInt("DokId");
            // This flag is read without a hasValue guard, unlike LastStopSession below, so every
            // request is expected to carry it.
            boolean readZamowienieZeSklepuIntern = _params.getBoolean("ReadZamowienieZeSklepuIntern");
            DateValue lastStopSession = null;
            if (_params.hasValue("LastStopSession") && _params.getString("LastStopSession") != null) {
                lastStopSession = DateTimeFactory.parseDate(_params.getString("LastStopSession"));
            }
            DataArray _retArr = dataService.openInternalOrder(fromDate, lastStopSession, magId, kasaId, dokId, readZamowienieZeSklepuIntern);
            DataMap _returnArr = new DataMap();
            _returnArr.put("DokTab", _retArr);
            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", _returnArr);
            return ret;
        } catch (Throwable er) {
            throw new WrappedException(er.getMessage(), er);
        }
    }

    /**
     * Returns the position rows of one document under "PozDokTab". Any Throwable is rethrown as
     * WrappedException.
     */
    private DataNode openPositionDocument(DataNode request) throws WrappedException {
        try {
            DataNode _params = request.getNode("Params");
            int kolejnoscOd = _params.getInt("KolejnoscOd");
            int dokId = _params.getInt("DokId");
            boolean wczytaniePartii = _params.getBoolean("WczytaniePartii");
            // The store takes dokId before kolejnoscOd, the reverse of the order they are read
            // above. Both are ints, so swapping them would still compile but pass the wrong
            // values.
            DataArray _retArr = dataService.openPositionDocument(dokId, kolejnoscOd, wczytaniePartii);

            DataMap pozDok = new DataMap();
            pozDok.put("PozDokTab", _retArr);
            DataMap ret = new DataMap();
            ret.put("Result", true);
            ret.put("Return", pozDok);
            return ret;

        } catch (Throwable er) {
            throw new WrappedException(er.getMessage(), er);
        }
    }

    private Cursor getPaymentsOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getPaymentsOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (DbException er) {
            throw new ServerException(er.getMessage(), er);
        }
    }

    /**
     * Unlike the other cursor handlers, this one catches any Exception, runtime ones included, and
     * turns it into ServerException.
     */
    private Cursor getCardPaymentsOnDate(DataNode request) throws ServerException {
        try {
            DataNode _params = request.getNode("Params");
            DateValue fromDate = DateTimeFactory.parseDate(_params.getString("FromDate"));
            int magId = _params.getInt("magId");
            int kasaId = _params.getInt("KasaId");
            return dataService.getCardPaymentsOnDate(fromDate, magId, kasaId);
        } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
        } catch (Exception er) {
            throw new ServerException(er.getMessage(), er);
        }
    }


}
