package unnamed;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Serves cash register requests: registration, connection check, start of data exchange and the
 * per-session account check. Business failures still return Result=true, with a false result flag,
 * ErrorMsg and usually a negative ErrorCode in Return. Only unexpected exceptions become
 * ServerException.
 */
class DbxRequestHandler implements PosServiceHandler {

    protected CashDeskStore dataService = null;
    protected CMarketDatabase cMarketDb = null;
    protected ChainServerLink centralDatabase = null;
    protected AppLogger logger = null;
    protected ExchangeListener context = null;
    protected String logPrefix = "";
    protected Integer cashRegisterNumber = null;

    boolean keepOpen = false;
    private boolean exchangeActive = false;
    private String passwordSalt = "";
    private DbAccount clientAccount = null;

    /**
     * Registers a cash register for an account. The checks run in order: account, exchange
     * password, engine definition, not a head office subscription, serialization params present,
     * sc server, optional pcl server, then the PcPos7 limit. Only after all of them does it touch
     * the account database. Without NrKasy a register is found by ECR, then by device id, or else
     * created. With NrKasy it must already exist unregistered.
     */
    private DataNode registerPos(DataNode parms) throws ServerException {

        DataMap returnMap = new DataMap();
        DataMap body = new DataMap();

        try {
            DataNode dadQueryParams = parms.getNode("Params");
            String accountName = dadQueryParams.getString("NazwaKonta");
            Integer locClMarketId = null;
            if (dadQueryParams.hasField("NrKasy")) {
                locClMarketId = dadQueryParams.getInteger("NrKasy");
            }
            String queryPassword = dadQueryParams.getString("HasloWymiany");
            String ecr = "";
            if (dadQueryParams.hasField("NumerUnikatowyEcr")) {
                ecr = dadQueryParams.getString("NumerUnikatowyEcr");
            }
            String posDeviceId = "";
            if (dadQueryParams.hasField("IdUrzadzenia")) {
                posDeviceId = dadQueryParams.getString("IdUrzadzenia");
            }
            String applicationType = "";
            if (dadQueryParams.hasField("ApplicationType")
                    && dadQueryParams.getValue("ApplicationType") != null) {
                applicationType = dadQueryParams.getString("ApplicationType");
            }
            String versionNo = "";
            if (dadQueryParams.hasField("NrWersji")
                    && dadQueryParams.getValue("NrWersji") != null) {
                versionNo = dadQueryParams.getString("NrWersji");
            }

            logger.log(
                    Level.INFO,
                    "Rejestracja kasy: start, Typ aplikacji: " + applicationType
                    + ", NazwaKonta=" + accountName + ", NrKasy="
                    + (locClMarketId == null ? "null" : Integer.toString(locClMarketId)) + ", NrWersji=" + versionNo);

            DbAccount dbAccount = cMarketDb.findAccountByName(accountName);

            if (dbAccount == null) {
                logger.log(Level.INFO, "Rejestracja kasy: Nie znaleziono bazy wg podanej nazwy konta");
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta: " + accountName);
                body.put("ErrorCode", -1);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            // the client sends the account's exchange password combined with the salt
            String authPassword = DbAccount.decodePassword(dbAccount.getExchangePassword());
            authPassword = Crypto.encode(authPassword, passwordSalt);

            // The case-insensitive comparison means the client's encoded password may differ from
            // the server's encoding in letter case only.
            if (!queryPassword.equalsIgnoreCase(authPassword)) {
                logger.log(Level.INFO,
                        "Rejestracja kasy: Podane haslo wymiany danych jest nieprawidlowe");
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
                body.put("ErrorCode", -2);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            DbEngineDefinition dbEngineDef = cMarketDb.getEngineDefinition(dbAccount
                    .getEngineId().intValue());

            if (dbEngineDef == null) {
                logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta="
                        + accountName + "; Nie znaleziono definicji silnika bazy danych");
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
                body.put("ErrorCode", -5);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            Subscription subscription = cMarketDb
                    .getSubscription(dbAccount.getId());

            // subscription type 1 is a head office account
            if (subscription != null
                    && subscription.getType().intValue() == 1) {
                logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta="
                        + accountName
                        + "; Konto centrali nie pozwala na rejestrację kasy");
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Konto centrali nie pozwala na rejestrację kasy");
                body.put("ErrorCode", -8);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            JsonArray serialArray = new JsonArray(ParamType.STRUCT);
            String dealerNip = null;
            Integer pcPos7Count = null;

            SerializationParam[] serialParams = cMarketDb
                    .getSerializationParams(dbAccount.getId());

            for (int i = 0; i < serialParams.length; i++) {
                SerializationParam serialParam = serialParams[i];
                DataMap serialMap = new DataMap();
                serialMap.put("Grupa", serialParam.getGroup());
                serialMap.put("Nazwa", serialParam.getName());
                serialMap.put("Wartosc", serialParam.getValue());
                serialMap.put("CzyChroniony", serialParam.isProtected());
                serialArray.add(serialMap);

                if (serialParam.getName().equalsIgnoreCase("IloscKasPos7") && serialParam.getGroup().equalsIgnoreCase("ModulyDod")) {
                    // A bad value is only logged, so pcPos7Count stays null and the PcPos7 limit
                    // check below treats it as a refusal.
                    try {
                        pcPos7Count = Integer.parseInt(serialParam.getValue());
                    } catch (Throwable e) {
                        logger.log(Level.SEVERE, "Bledna wartosc parametru serializacji IloscKasPos7");
                    }
                }

                // Matched by name in any group. If several params match, the last one wins.
                if (serialParam.getName().equalsIgnoreCase("NipDealera")) {
                    dealerNip = serialParam.getValue();
                }

            }

            if (serialArray.size() == 0) {
                logger.log(Level.INFO, "Rejestracja kasy: Brak parametrów serializacyjnych");
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Brak parametrów serializacyjnych");
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            ServerEndpoint dbServerInfo = cMarketDb
                    .getScServer(dbAccount.getScServerId());

            if (dbServerInfo == null) {
                logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie odczytac danych scserwera");
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Nie udało się odczytać danych docelowego scserwera");
                body.put("ErrorCode", -7);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            PclServer dbPclServerInfo = null;

            if (dbAccount.getPclServerId() != null) {
                dbPclServerInfo = cMarketDb
                        .getPclServer(dbAccount.getPclServerId());

                if (dbPclServerInfo == null) {
                    logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie odczytac danych pclserwera");
                    body.put("WynikRejestracji", false);
                    body.put("ErrorMsg", "Nie udało się odczytać danych docelowego pclserwera");
                    body.put("ErrorCode", -15);
                    returnMap.put("Result", true);
                    returnMap.put("Return", body);

                    return returnMap;
                }
            }

            if (applicationType.equalsIgnoreCase("PcPos7")) {
                int noPcPos7Cr = cMarketDb
                        .countCashRegisters(dbAccount.getId().intValue(),
                                "PcPos7");

                // A missing or unparsable IloscKasPos7 rejects every PcPos7 registration. With
                // IloscKasPos7=3 and 3 existing PcPos7 registers, 3 <= 3 rejects. With 2 existing,
                // the third is allowed.
                if (pcPos7Count == null
                        || pcPos7Count.intValue() <= noPcPos7Cr) {
                    logger.log(Level.INFO,
                            "Rejestracja kasy: Przekroczono dopuszczalna ilosc kas PcPos7");
                    body.put("WynikRejestracji", false);
                    body.put("ErrorMsg", "Przekroczono maksymalną dopuszczalną ilość kas PcPos7");
                    body.put("ErrorCode", -12);
                    returnMap.put("Result", true);
                    returnMap.put("Return", body);

                    return returnMap;
                }
            }
            // The finally below calls disconnect on every exit, including the early returns made
            // before this connect.
            connectDatabase(dbEngineDef, dbAccount);

            CashRegister ecrKasa = null;

            // An empty ECR or device id skips that lookup. When neither lookup finds a register, a
            // new one is created for the account.
            if (locClMarketId == null) {
                try {
                    if (ecr.length() > 0) {
                        ecrKasa = cMarketDb.findCashRegisterByEcr(dbAccount
                                .getId().intValue(), ecr);
                    }

                    if (ecrKasa == null && posDeviceId.length() > 0) {
                        ecrKasa = cMarketDb
                                .findCashRegisterByDeviceId(dbAccount.getId()
                                        .intValue(), posDeviceId);
                    }

                    if (ecrKasa == null) {
                        ecrKasa = cMarketDb.createCashRegister(
                                dbAccount.getId().intValue(),
                                posDeviceId, ecr);
                    }

                    // The register number is held as a string. A non-numeric value throws here and
                    // is reported as -6 by the catch below.
                    locClMarketId = Integer.parseInt(ecrKasa.getNumber());

                    // The KasaId links this register to a register record in the account's own
                    // database. A fresh link is made only when none exists yet.
                    if (ecrKasa.getKasaId() == null) {

                        boolean testKCR = false;

                        if (ecrKasa.getIdentifier().length() > 0) {
                            ArrayList arrPosIdRef = dataService.findPosIdRefs(locClMarketId, ecrKasa.getIdentifier());

                            // take the first known register id not yet bound to a register of this account
                            for (int i = 0; i < arrPosIdRef.size(); i++) {
                                PosIdRef posIdRef = (PosIdRef) arrPosIdRef.get(i);

                                if (cMarketDb.findCashRegisterByKasaId(dbAccount.getId().intValue(), posIdRef.getKasaId()) == null) {
                                    ecrKasa.setKasaId(posIdRef.getKasaId());
                                    testKCR = true;
                                    break;
                                }
                            }
                        }

                        // No known id was free, or the identifier was empty, so a new register
                        // record is created in the account database.
                        if (!testKCR) {
                            Integer kcrId = dataService.createKasa(locClMarketId, applicationType).getId();
                            ecrKasa.setKasaId(kcrId);
                        }
                    }

                    ecrKasa.setEcrNumber(ecr);
                    ecrKasa.setDeviceId(posDeviceId);
                    ecrKasa.setApplicationType(applicationType);

                    if (versionNo.length() > 0) {
                        ecrKasa.setVersion(versionNo);
                    }

                    cMarketDb.updateCashRegister(ecrKasa);
                } catch (Throwable e) {
                    logger.log(Level.INFO,
                            "Rejestracja kasy: Nie udalo sie zalozyc nowej kasy", e);
                    body.put("WynikRejestracji", false);
                    body.put("ErrorMsg", "Nie udało się założyć nowej kasy");
                    body.put("ErrorCode", -6);
                    returnMap.put("Result", true);
                    returnMap.put("Return", body);

                    return returnMap;
                }
            } else {
                // An explicit number must belong to a register not yet registered. An already
                // registered number gets -3.
                ecrKasa = cMarketDb.findUnregisteredCashRegister(
                        dbAccount.getId().intValue(),
                        Integer.toString(locClMarketId));

                if (ecrKasa == null) {
                    logger.log(Level.INFO,
                            "Rejestracja kasy: Nie znaleziono niezarejestrowanej kasy o podanym numerze");
                    body.put("WynikRejestracji", false);
                    body.put(
                            "ErrorMsg",
                            "Nie znaleziono niezarejestrowanej kasy o podanym numerze: "
                            + Integer.toString(locClMarketId));
                    body.put("ErrorCode", -3);
                    returnMap.put("Result", true);
                    returnMap.put("Return", body);

                    return returnMap;
                }

                // Scans every register record and compares Numer to the register number as
                // strings. The first match is used. If nothing matches, a new record is created.
                if (ecrKasa.getKasaId() == null) {
                    Integer kasaId = null;

                    Cursor csrKasadb = dataService.openKasaCursor(true);

                    while (csrKasadb.next()) {
                        DataNode rekordKasadb = csrKasadb.current();

                        if (rekordKasadb.getInteger("Numer").toString().equals(ecrKasa.getNumber().toString())) {
                            kasaId = rekordKasadb.getInteger("KasaId");
                            ecrKasa.setKasaId(kasaId);
                            break;
                        }
                    }

                    csrKasadb.close();

                    if (kasaId == null) {
                        Integer noRecordKas = dataService.createKasa(locClMarketId, applicationType).getId();
                        ecrKasa.setKasaId(noRecordKas);
                    }
                }

                ecrKasa.setEcrNumber(ecr);
                ecrKasa.setDeviceId(posDeviceId);
                ecrKasa.setApplicationType(applicationType);

                if (versionNo.length() > 0) {
                    ecrKasa.setVersion(versionNo);
                }

                // The dealer NIP from the serialization params is stored only in this branch,
                // where a register number was supplied.
                if (dealerNip != null) {
                    ecrKasa.setDealerNip(dealerNip);
                }

                cMarketDb.updateCashRegister(ecrKasa);
            }

            ChangeDate dtmServer = cMarketDb.getServerTime();

            body.put("WynikRejestracji", true);
            body.put("ParametrySerializacji", serialArray);

            // NowaDataUpgrade is sent only when the account has a subscription.
            if (subscription != null) {
                body.put("NowaDataUpgrade", subscription.getUpgradeDate().asDate());
            }

            body.put("CzasSerwera", dtmServer.asDateTime());
            body.put("NrKasy", locClMarketId);

            // keepOpen selects the server's alternate address instead of the main one.
            if (keepOpen) {
                body.put("AdresSerwera", dbServerInfo.getAlternateAddress());
            } else {
                body.put("AdresSerwera", dbServerInfo.getAddress());
            }

            if (dbPclServerInfo != null) {
                body.put("PclUrl", dbPclServerInfo.getUrl());
            }

            // The reply is already filled as a success here. If the registration below fails, the
            // same body is overwritten with WynikRejestracji=false and the error fields.
            returnMap.put("Result", true);
            returnMap.put("Return", body);

            // The register is marked registered in both the central store and the account
            // database, after its details were saved above.
            try {
                cMarketDb.registerCashRegister(ecrKasa);
                dataService.registerKasa(ecrKasa.getKasaId().intValue(), ecrKasa.getIdentifier(), ecrKasa.getDetails(), true);
            } catch (Throwable e) {
                logger.log(Level.INFO,
                        "Rejestracja kasy: Nie udalo sie zalozyc nowej kasy", e);
                body.put("WynikRejestracji", false);
                body.put("ErrorMsg", "Nie udało się założyć nowej kasy");
                body.put("ErrorCode", -8);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            logger.log(Level.INFO, "Rejestracja kasy: Kasa zarejestrowana, NazwaKonta=" + accountName);

        } catch (Exception e) {
            logger.log(Level.INFO, "[TStoreChainServerDs.clPosRegister] " + e.getMessage(), e);
            throw new ServerException(e.getMessage(), e);
        } finally {
            dataService.disconnect();
        }

        return returnMap;
    }

    /**
     * Checks only that the account exists and the password matches. It returns the account status
     * without judging it, so an unpaid or inactive account still verifies.
     */
    private DataNode verifyPosConnect(DataNode parms) throws ServerException {

        DataMap returnMap = new DataMap();
        DataMap body = new DataMap();

        try {
            DataNode dadQueryParams = parms.getNode("Params");
            String accountName = dadQueryParams.getString("NazwaKonta");
            String queryPassword = dadQueryParams.getString("HasloWymiany");

            logger.log(Level.INFO, "Sprawdzenie kasy: start, NazwaKonta=" + accountName);

            DbAccount dbAccount = cMarketDb.findAccountByName(accountName);

            if (dbAccount == null) {
                logger.log(Level.INFO, "Sprawdzenie kasy: Nie znaleziono bazy wg podanej nazwy konta");
                body.put("WynikSprawdzenia", false);
                body.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta:\n\r" + accountName);
                body.put("ErrorCode", -1);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            String authPassword = DbAccount.decodePassword(dbAccount.getExchangePassword());
            authPassword = Crypto.encode(authPassword, passwordSalt);

            if (!queryPassword.equalsIgnoreCase(authPassword)) {
                logger.log(Level.INFO,
                        "Sprawdzenie kasy: Podane haslo wymiany danych jest nieprawidlowe");
                body.put("WynikSprawdzenia", false);
                body.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
                body.put("ErrorCode", -2);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            ChangeDate dtmServer = cMarketDb.getServerTime();

            body.put("WynikSprawdzenia", true);
            body.put("CzasSerwera", dtmServer.asDateTime());
            body.put("NazwaKonta", accountName);
            body.put("StatusKonta", dbAccount.getStatus());
            returnMap.put("Result", true);
            returnMap.put("Return", body);

            logger.log(Level.INFO, "Sprawdzenie kasy: stop, NazwaKonta=" + accountName);

        } catch (Exception e) {
            logger.log(Level.INFO, "[TStoreChainServerDs.clVerifyPosConnect] " + e.getMessage(), e);
            throw new ServerException(e.getMessage(), e);
        }

        return returnMap;
    }

    /**
     * Starts data exchange for a registered register. The order is account, unpaid status,
     * subscription record, password, engine, registered register, not yet started, register limit,
     * then start. An unpaid account gets -10 before its password is checked.
     */
    private DataNode startDataExchange(DataNode parms) throws ServerException {

        DataMap returnMap = new DataMap();
        DataMap body = new DataMap();

        try {
            DataNode dadQueryParams = parms.getNode("Params");
            String accountName = dadQueryParams.getString("NazwaKonta");
            // NrKasy is required here. When it is missing, the lookup below fails on a null number
            // and the caller gets a ServerException.
            Integer locClMarketId = dadQueryParams.getInteger("NrKasy");
            String queryPassword = dadQueryParams.getString("HasloWymiany");

            logger.log(Level.INFO, "Start wymiany danych: NazwaKonta="
                    + accountName + ", NrKasy="
                    + (locClMarketId == null ? "null" : Integer.toString(locClMarketId)));

            DbAccount dbAccount = cMarketDb.findAccountByName(accountName);

            if (dbAccount == null) {
                logger.log(Level.INFO, "Start wymiany danych: Nie znaleziono bazy wg podanej nazwy konta");
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta: " + accountName);
                body.put("ErrorCode", -1);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            // account status 2: subscription not paid
            if (dbAccount.getStatus().intValue() == 2) {
                logger.log(Level.INFO,
                        "Start wymiany danych: Brak oplaconej subskrypcji: BazyDanych.Aktywny=2");
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Brak opłaconej subskrypcji dla podanej nazwy konta: "
                        + accountName);
                body.put("ErrorCode", -10);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            Subscription subsRecord = cMarketDb
                    .getSubscription(dbAccount.getId());

            if (subsRecord == null) {
                logger.log(Level.INFO,
                        "Start wymiany danych: Brak oplaconej subskrypcji, brak wpisu w Subskrypcje");
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Brak opłaconej subskrypcji dla podanej nazwy konta: "
                        + accountName);
                body.put("ErrorCode", -10);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            String authPassword = DbAccount.decodePassword(dbAccount.getExchangePassword());
            authPassword = Crypto.encode(authPassword, passwordSalt);

            if (!queryPassword.equalsIgnoreCase(authPassword)) {
                logger.log(Level.INFO,
                        "Start wymiany danych: Podane haslo wymiany danych jest nieprawidlowe");
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
                body.put("ErrorCode", -2);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            DbEngineDefinition dbEngineDef = cMarketDb.getEngineDefinition(dbAccount
                    .getEngineId().intValue());

            if (dbEngineDef == null) {
                logger.log(Level.INFO, "Start wymiany danych: NazwaKonta="
                        + accountName + "; Nie znaleziono definicji silnika bazy danych");
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
                body.put("ErrorCode", -5);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            CashRegister kasa = cMarketDb.findRegisteredCashRegister(dbAccount
                    .getId().intValue(), Integer.toString(locClMarketId));

            if (kasa == null) {
                logger.log(Level.INFO,
                        "Start wymiany danych: Nie ma zarejestrowanej kasy o podanym numerze: "
                        + locClMarketId);
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Nie ma zarejestrowanej kasy o podanym numerze");
                body.put("ErrorCode", -3);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            // register status 1: exchange not started yet
            if (kasa.getStatus().intValue() != 1) {
                logger.log(Level.INFO,
                        "Start wymiany danych: Wymiana danych juz uruchomiona dla kasy o podanym numerze: "
                        + locClMarketId);

                boolean bazaJestPusta = false;

                try {
                    connectDatabase(dbEngineDef, dbAccount);

                    bazaJestPusta = dataService.isDatabaseEmpty();
                } finally {
                    dataService.disconnect();
                }

                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Wymiana danych była już uruchomiona");
                body.put("ErrorCode", -11);
                body.put("BazaJestPusta", bazaJestPusta);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            // Rejects when the active register count has reached the subscription limit. With a
            // limit of 5, 5 active registers reject and 4 allow one more.
            if (cMarketDb.countActiveCashRegisters(dbAccount.getId().intValue()) >= subsRecord.getCashRegisterLimit().intValue()) {
                logger.log(Level.INFO, "Start wymiany danych: Limit ilosci kas ("
                        + subsRecord.getCashRegisterLimit() + ") wykorzystany dla konta: " + accountName);
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Limit ilości kas wykorzystany: " + subsRecord.getCashRegisterLimit());
                body.put("ErrorCode", -12);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            int noRemainingCashRegs;
            boolean bazaJestPusta = false;

            try {
                // Returns the number of registers still available, and a negative value on
                // failure. The account database is prepared only after this succeeds. A
                // preparation error is caught below as -13, although this call has already run.
                noRemainingCashRegs = cMarketDb.startExchange(kasa, subsRecord);

                try {
                    connectDatabase(dbEngineDef, dbAccount);

                    dataService.prepareExchange(kasa.getKasaId().intValue(), false);

                    bazaJestPusta = dataService.isDatabaseEmpty();
                } finally {
                    dataService.disconnect();
                }

            } catch (Throwable e) {
                logger.log(Level.INFO,
                        "Start wymiany danych: Nie udalo sie uruchomic wymiany danych", e);
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Nie uda\u0142o si\u0119 uruchomi\u0107 wymiany danych");
                body.put("ErrorCode", -13);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            // Checked only after the database was prepared, so a negative count still leaves that
            // preparation done.
            if (noRemainingCashRegs < 0) {
                logger.log(
                        Level.INFO,
                        "Start wymiany danych: Nie udalo sie uruchomic wymiany danych: locClAdmDs.uruchomWymianeDanych zwrocila: "
                        + noRemainingCashRegs);
                body.put("WynikUruchomienia", false);
                body.put("ErrorMsg", "Nie udało się uruchomić wymiany danych");
                body.put("ErrorCode", -13);
                returnMap.put("Result", true);
                returnMap.put("Return", body);

                return returnMap;
            }

            ChangeDate dtmServer = cMarketDb.getServerTime();

            body.put("WynikUruchomienia", true);
            body.put("CzasSerwera", dtmServer.asDateTime());
            body.put("NazwaKonta", accountName);
            body.put("StatusKonta", dbAccount.getStatus());
            body.put("PozostaloKas", noRemainingCashRegs);
            body.put("BazaJestPusta", bazaJestPusta);
            returnMap.put("Result", true);
            returnMap.put("Return", body);
            logger.log(Level.INFO, "Sprawdzenie kasy: stop, NazwaKonta=" + accountName);
        } catch (Exception e) {
            logger.log(Level.INFO, "[TStoreChainServerDs.clVerifyPosConnect] " + e.getMessage(), e);
            throw new ServerException(e.getMessage(), e);
        }

        return returnMap;
    }

    /**
     * Rechecks the session's account against the current record and throws to end communication if
     * it was removed or became inactive. It does nothing when there is no market database or no
     * session account.
     */
    private void initExchangeSession() throws ServerException {
        if (cMarketDb == null) {
            return;
        }

        if (clientAccount == null) {
            return;
        }

        try {
            DbAccount dbAccount = cMarketDb.findAccountById(clientAccount
                    .getId().intValue());

            if (dbAccount == null) {
                throw new InactiveAccountException(
                        "Konto klienta nieaktywne - komunikacja przerwana");
            }

            // account status: 0 inactive, 1 paid, 2 payment required
            if (clientAccount.getStatus().intValue() == 1) {
                if (dbAccount.getStatus().intValue() == 2 || dbAccount.getStatus().intValue() == 0) {
                    throw new InactiveAccountException("Konto klienta nieaktywne - komunikacja przerwana");
                }
            }

            if (dbAccount.getStatus().intValue() == 0) {
                throw new InactiveAccountException(
                        "Konto klienta nieaktywne - komunikacja przerwana");
            }
        } catch (Exception e) {
            logger.log(Level.INFO, logPrefix + " [TStoreChainServerDs.clPosInitExchangeSession] " + e.getMessage(), e);
            throw new ServerException(e.getMessage(), e);
        }

        return;
    }
}
