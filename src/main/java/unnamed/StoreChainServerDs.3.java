package unnamed;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.logging.Level;

import lombok.SneakyThrows;
import pl.com.galnolix.pos72db.DocumentType;

class StoreChainServerDs implements PosServiceHandler {

    protected CashDeskStore dataService = null;
    protected CMarketDatabase cMarketDb = null;
    protected ChainServerLink centralDatabase = null;
    protected AppLogger logger = null;
    protected ExchangeListener context = null;
    private boolean exchangeActive = false;
    private String passwordSalt = "";


    private DataNode handleExecuteQuery(DataNode request) throws ServerException {

        try {
            DataNode params = request.getNode("Params");
            DataNode result = dataService.executeQuery(params);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DataException datasetex) {
            throw new ServerException(datasetex.getMessage(), datasetex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    private DataNode handleReadData(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode result = dataService.readData(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            dbex.printStackTrace();
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException datasetex) {
            throw new ServerException(datasetex.getMessage(), datasetex);
        }
    }


    private DataNode handleWriteData(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode result = dataService.writeData(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            dbex.printStackTrace();
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException datasetex) {
            throw new ServerException(datasetex.getMessage(), datasetex);
        }
    }


    private DataNode handleDeleteData(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode result = dataService.deleteData(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            dbex.printStackTrace();
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException datasetex) {
            throw new ServerException(datasetex.getMessage(), datasetex);
        }
    }


    private DataNode handleUpdateData(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode result = dataService.updateData(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            dbex.printStackTrace();
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException datasetex) {
            throw new ServerException(datasetex.getMessage(), datasetex);
        }
    }


    private DataNode handleInsertData(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode result = dataService.insertData(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            dbex.printStackTrace();
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException datasetex) {
            throw new ServerException(datasetex.getMessage(), datasetex);
        }
    }


    private Object readServerInfo() throws ServerException {
        try {
            return dataService.getServerInfo();
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    private DataNode handleReadDocuments(DataNode request) throws ServerException {

        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode params = request.getNode("Params");
            DataNode result = dataService.readDocuments(params);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode transfer(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode params = request.getNode("Params");
            DataNode result = dataService.transferData(params);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode handleImportData(DataNode request) throws ServerException {

        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode params = request.getNode("Params");
            DataNode result = dataService.importData(params);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    private DataNode handleExportData(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }

            DataNode result = dataService.exportData(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode handleSynchronizeData(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }

            DataNode result = dataService.synchronizeData(request.getNode("Params"));

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    private DataNode handleSaveData(DataNode request) throws ServerException {

        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            dataService.saveData(request.getNode("Params"));
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", new DataMap());
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode handleCheckPosDatabase(DataNode request) throws ServerException {

        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode params = request.getNode("Params");
            UUID posDbUuid = UUID.fromString(params.getString("PosDbUUID"));
            if (dataService.findPosDatabase(posDbUuid) == null) {
                DataMap errorResponse = new DataMap();
                errorResponse.put("IsError", Boolean.valueOf(true));

                DataMap errorCopy = errorResponse;
            }
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", new DataMap());
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    // <editor-fold defaultstate="collapsed" desc='funkcje do dokumentow'>

    private DataNode handleGetDocumentCounter(DataNode request) throws ServerException {

        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            String docTypeString = request.getString("DocType");
            DocumentType docType = parseDocType(docTypeString);
            int extType = request.getInt("ExtType");
            int counter = dataService.getDocumentCounter(docType, extType);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("DocumentCounter", Integer.valueOf(counter));
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    private DataNode handleNextDocumentCounter(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            String docTypeString = request.getString("DocType");
            DocumentType docType = parseDocType(docTypeString);
            int extType = request.getInt("ExtType");
            int counter = dataService.nextDocumentCounter(docType, extType);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("DocumentCounter", Integer.valueOf(counter));
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode handleIsQuantityAvailable(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            int towarId = request.getInt("TowId");
            DecimalValue quantity = DecimalValues.valueOf(request.getNumber("quantity"));
            boolean available = dataService.isQuantityAvailable(towarId, quantity);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("quantityIsAvailable", Boolean.valueOf(available));
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode handleIsQuantityAvailableAllowingNegative(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            int towarId = request.getInt("TowId");
            DecimalValue quantity = DecimalValues.valueOf(request.getNumber("quantity"));
            boolean negativeQuantityAllowed = request.getBoolean("negativeQuantityAllowed");
            boolean available = dataService.isQuantityAvailableAllowingNegative(towarId, quantity, negativeQuantityAllowed);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("quantityIsAvailable", Boolean.valueOf(available));
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }


    private DataNode handleGetStockQuantity(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            int towarId = request.getInt("TowId");
            DecimalValue quantity = dataService.getStockQuantity(towarId);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("quantity", quantity.getValue());
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode handleChangeStock(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            int towarId = request.getInt("TowId");
            DecimalValue quantity = DecimalValues.valueOf(request.getNumber("quantity"));
            boolean isIncome = request.getBoolean("IsIncome");
            DecimalValue purchasePrice = DecimalValues.valueOf(request.getNumber("PurchasePrice"));

            dataService.changeStock(towarId, quantity, isIncome, purchasePrice);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("quantity", quantity.getValue());
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode handleIncreaseStock(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            int towarId = request.getInt("TowId");
            DecimalValue quantity = DecimalValues.valueOf(request.getNumber("quantity"));

            dataService.increaseStock(towarId, quantity);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("quantity", quantity.getValue());
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode handleDecreaseStock(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            int towarId = request.getInt("TowId");
            DecimalValue quantity = DecimalValues.valueOf(request.getNumber("quantity"));

            dataService.decreaseStock(towarId, quantity);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            DataMap returnData = new DataMap();
            returnData.put("quantity", quantity.getValue());
            response.put("Return", returnData);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (DataException ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private DataNode handleReadConfiguration(DataNode request) throws ServerException {

        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }

            DataNode params = request.getNode("Params");
            DataNode result = dataService.readConfiguration(params);
            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbex) {
            throw new ServerException(dbex.getMessage(), dbex);
        } catch (Exception ex) {
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    // Unknown names fall back to CANCEL_RECEIPT
    private DocumentType parseDocType(String docTypeString) {
        for (DocumentType docType : DocumentType.values()) {
            if (docTypeString.compareToIgnoreCase(docType.toString()) == 0) {
                return docType;
            }
        }
        return DocumentType.CANCEL_RECEIPT;
    }

    private DataNode handleReadCustomerChanges(DataNode request) throws ServerException {
        try {
            if (dataService == null) {
                throw new ServerException("Funkcja nie obs\u0142ugiwana");
            }
            DataNode params = request.getNode("Params");
            ChangeDate lastSyncTime = DateTimeFactory.create(params.getDateTime("StartTime"));
            int lastSyncId = params.getInt("LastKontrId");
            boolean readAllCustomerAccount = false;
            String readAllCustomerAccountsKey = "readAllCustomerAccount";
            if (params.hasKey(readAllCustomerAccountsKey) && params.get(readAllCustomerAccountsKey) != null) {
                if (params.get(readAllCustomerAccountsKey) instanceof Boolean) {
                    readAllCustomerAccount = params.getBoolean(readAllCustomerAccountsKey);
                }
            }
            DataNode result = dataService.readCustomerChanges(lastSyncTime, lastSyncId, readAllCustomerAccount);

            DataMap response = new DataMap();
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", result);
            return response;
        } catch (DbException dbe) {
            throw new ServerException(dbe.getMessage(), dbe);
        } catch (DataException de) {
            throw new ServerException(de.getMessage(), de);
        }
    }

    // </editor-fold>


    @Override
    @SneakyThrows
    public void connect() {
        if (cMarketDb != null) {
            if (!cMarketDb.isConnected()) {
                cMarketDb.connect();
            }
            boolean ok = cMarketDb.isConnected();
            cMarketDb.disconnect();
            if (!ok) {
                throw new Exception("[StoreChainServerDs] Brak po\u0142\u0105czenia z baz\u0105 administracyjn\u0105 CMarket");
            }
        } else if (dataService != null) {
            if (!dataService.isConnected()) {
                dataService.connect();
            }
            dataService.setAutoCommit(true);
            boolean ok = dataService.testConnection();
            dataService.disconnect();
            if (!ok) {
                throw new Exception("[StoreChainServerDs] Brak po\u0142\u0105czenia z baz\u0105 PC Market'a");
            }
        }
        try {
            commit();
            closeSession();
        } catch (ServerException ex) {
            throw new Exception("[StoreChainServerDs] Brak po\u0142aczenia z baz\u0105 Centrali", ex);
        }
    }

    private DataNode clPosLoginRequest(DataNode request) throws ServerException {
        try {
            cMarketDb.getCurrentTime();
            String pss = "";
            String[] HEX = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

            SecureRandom ran = new SecureRandom();

            for (int i = 0; i < 24; i++) {
                pss += HEX[ran.nextInt(16)];
            }
            passwordSalt = pss;

            DataMap response = new DataMap();
            DataMap returnData = new DataMap();

            returnData.put("KluczHasla", pss);
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", returnData);

            return response;
        } catch (Exception ex) {
            logger.logException(Level.INFO, "[TStoreChainServerDs.clPosLoginRequest] " + ex.getMessage(), ex);
            throw new ServerException(ex.getMessage(), ex);
        }
    }

    private void connectDatabase(DbEngineDefinition dbed, DbAccount dba) throws DbException {

        String driverString = "";
        String dburl = "";

        if (dbed.getEngineType().intValue() == DbEngineDefinition.ENGINE_SQL_SERVER) {
            driverString = "net.sourceforge.jtds.jdbc.Driver";

            dburl = "jdbc:jtds:sqlserver://" + dbed.getHost() + "/" + dba.getDatabaseName();

        } else if (dbed.getEngineType().intValue() == DbEngineDefinition.ENGINE_MARIADB) {

            driverString = "org.mariadb.jdbc.Driver";

            dburl = "jdbc:mariadb://" + dbed.getHost() + "/" + dba.getDatabaseName() + "?useUnicode=yes&characterEncoding=UTF-8";
        }

        dataService.openConnection(driverString, dba.getDatabaseName(), dburl, dba.getDatabaseName());
    }

    private DataNode clPosInitExchangeSession(DataNode request) throws ServerException {
        DataMap response = new DataMap();
        DataMap returnData = new DataMap();
        try {


            // sprawdzam dane podane w klauzuli do zalogowania
            DataNode params = request.getNode("Params");
            String accountName = params.getString("NazwaKonta");
            int posId = params.getInt("NrKasy");

            logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(posId));

            String passwd = params.getString("HasloWymiany");

            DbAccount dba = cMarketDb.findAccount(accountName);
            if (dba == null) {
                // NIE ZNALAZL zadnej bazy
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(posId) + "; Nie znaleziono bazy wg podanej nazwy konta");
                returnData.put("WynikWyrejestrowania", Boolean.valueOf(false));
                returnData.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta:\n\r" + accountName);
                response.put("Result", Boolean.valueOf(true));
                response.put("Return", returnData);
                return response;
            }

            String passwordHash = PasswordHasher.hash(DbAccount.decodePassword(dba.getPassword()), this.passwordSalt);

            if (!passwd.equalsIgnoreCase(passwordHash)) {
                // podano nieprawidlowe haslo
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(posId) + "; Podane haslo wymiany danych jest nieprawidlowe");
                returnData.put("WynikWyrejestrowania", Boolean.valueOf(false));
                returnData.put("ErrorMsg", "Podane has\u0142o wymiany danych jest nieprawid\u0142owe");
                response.put("Result", Boolean.valueOf(true));
                response.put("Return", returnData);
                return response;
            }
            // upewnic sie ze dana kasa jest zarejestrowana
            CashRegister cashRegister = cMarketDb.findCashRegister(dba.getId().intValue(), Integer.toString(posId));
            if (cashRegister == null) {
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(posId) + "; Nie znaleziono zarejestrowanej kasy o podanym numerze");
                returnData.put("WynikWyrejestrowania", Boolean.valueOf(false));
                returnData.put("ErrorMsg", "Nie znaleziono zarejestrowanej kasy o podanym numerze: " + Integer.toString(posId));
                response.put("Result", Boolean.valueOf(true));
                response.put("Return", returnData);
                return response;
            }

            // sprawdzam w bazie kontroli sklepu czy istnieje definicja silnika bazy danych
            DbEngineDefinition dbed = cMarketDb.findEngineDefinition(dba.getEngineId().intValue());
            if (dbed == null) {
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(posId) + "; Nie znaleziono definicji silnika bazy danych");
                returnData.put("WynikWyrejestrowania", Boolean.valueOf(false));
                returnData.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
                response.put("Result", Boolean.valueOf(true));
                response.put("Return", returnData);
                return response;
            }
            // Zwracam odpowiedz

            ChangeDate currdt = cMarketDb.getCurrentTime();
            returnData.put("WynikWyrejestrowania", Boolean.valueOf(true));
            returnData.put("CzasSerwera", currdt.toDate());
            returnData.put("NrKasy", Integer.valueOf(posId));
            response.put("Result", Boolean.valueOf(true));
            response.put("Return", returnData);
            try {
                cMarketDb.detachCashRegister(cashRegister);
                try {

                    connectDatabase(dbed, dba);

                    dataService.unregisterPos(cashRegister.getPosId().intValue());
                } finally {
                    dataService.disconnect();
                }

            } catch (Throwable ex) {
                logger.logException(Level.INFO, "Rejestracja kasy: Nie udalo sie wyrejestrowac kasy", ex);

                returnData.put("WynikWyrejestrowania", Boolean.valueOf(false));
                returnData.put("ErrorMsg", "Nie uda\u0142o si\u0119 wyrejestrowa\u0107 kasy");
                returnData.put("ErrorCode", Integer.valueOf(-14));
                response.put("Result", Boolean.valueOf(true));
                response.put("Return", returnData);
                return response;
            }

            logger.log(Level.INFO, "Wyrejestrowanie kasy: Kasa wyrejestrowana");
            return response;
        } catch (Exception ex) {
            logger.logException(Level.INFO, "[TStoreChainServerDs.clPosInitExchangeSession] " + ex.getMessage(), ex);
            throw new ServerException(ex.getMessage(), ex);
        }
    }

}
