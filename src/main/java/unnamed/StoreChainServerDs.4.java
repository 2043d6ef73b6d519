package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * Serves the cash register exchange calls. Every successful reply is a map with Result set to true
 * and the payload under Return. Most calls throw "Funkcja nie obsługiwana" when no dataService is
 * present.
 */
class StoreChainServerDs implements PosServiceHandler {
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
   private CashRegister cashRegister = null;
   private DbAccount clientAccount = null;

   /**
    * Opens an exchange session for one register of one account. Checks run in a fixed order:
    * account, PCL server, password, register, PcPos7 limit, database engine. The first check that
    * fails returns a refusal.
    */
   private DataNode clPosInitExchangeSession(DataNode params) throws ServerException {
      DataMap conn = new DataMap();
      DataMap result = new DataMap();

      try {
         // params is rebound to the nested "Params" node. Every read below takes its fields from
         // there.
         params = params.i("Params");
         String accountName = params.h("NazwaKonta");
         int registerNumber = params.g("NrKasy");
         this.logger.a(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber));
         String passwdUnhashed = params.h("HasloWymiany");
         ChangeDate serverTime = null;
         // OstCzasSerwera and DataUpgrade are optional. When absent, the matching date stays null
         // and its half of the condition further down is false.
         if (params.l("OstCzasSerwera")) {
            serverTime = DateTimeFactory.a(params.e("OstCzasSerwera"));
         }

         ChangeDate upgradeData = null;
         if (params.l("DataUpgrade")) {
            upgradeData = DateTimeFactory.a(params.e("DataUpgrade"));
         }

         DbAccount clientsInfo = this.cMarketDb.a(accountName);
         if (clientsInfo == null) {
            this.logger.a(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; Nie znaleziono bazy wg podanej nazwy konta");
            result.a("WynikInicjacji", false);
            result.a("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta:\n\r" + accountName);
            // Result is true even on this refusal. The call itself succeeded, and the refusal
            // travels in the WynikInicjacji and ErrorMsg fields of Return. Every early return
            // below follows the same shape.
            conn.a("Result", true);
            conn.a("Return", result);
            return conn;
         }

         // The account is stored on the handler before the password, register and engine checks.
         // It stays assigned when one of those checks later returns a refusal.
         this.clientAccount = clientsInfo;
         Subscription productInfo = this.cMarketDb.j(clientsInfo.a());
         ServerEndpoint conSettings = null;
         // A null g() is only logged. conSettings stays null, so AdresSerwera is later left out
         // instead of refusing the session.
         if (clientsInfo.g() != null) {
            conSettings = this.cMarketDb.f(clientsInfo.g());
         } else {
            this.logger.a(Level.INFO, this.logPrefix + " BazyDanych.Sscsid jest null");
         }

         PclServer pclSettings = null;
         // With no h() value on the account, the PCL server check is skipped and PclUrl is left
         // out. With a value that cannot be read, the session is refused with ErrorCode -15.
         if (clientsInfo.h() != null) {
            pclSettings = this.cMarketDb.g(clientsInfo.h());
            if (pclSettings == null) {
               this.logger.a(Level.INFO, "Rejestracja kasy: Nie udalo sie odczytac danych pclserwera");
               result.a("WynikRejestracji", false);
               result.a("ErrorMsg", "Nie uda\u0142o si\u0119 odczyta\u0107 danych docelowego pclserwera");
               result.a("ErrorCode", -15);
               conn.a("Result", true);
               conn.a("Return", result);
               return conn;
            }
         }

         String passwd = Crypto.a(DbAccount.a(clientsInfo.c()), this.passwordSalt);
         // The HasloWymiany value is compared, ignoring case, with the Crypto.a result computed
         // from the account's c() value and passwordSalt. A mismatch refuses the session before
         // any register lookup.
         if (!passwdUnhashed.equalsIgnoreCase(passwd)) {
            this.logger.a(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; Podane haslo wymiany danych jest nieprawidlowe");
            result.a("WynikInicjacji", false);
            result.a("ErrorMsg", "Podane has\u0142o wymiany danych jest nieprawid\u0142owe");
            conn.a("Result", true);
            conn.a("Return", result);
            return conn;
         }

         CashRegister cashRegInfo = this.cMarketDb.d(clientsInfo.a(), Integer.toString(registerNumber));
         if (cashRegInfo == null) {
            this.logger.a(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; Nie znaleziono zarejestrowanej kasy o podanym numerze");
            result.a("WynikInicjacji", false);
            result.a("ErrorMsg", "Nie znaleziono zarejestrowanej kasy o podanym numerze: " + Integer.toString(registerNumber));
            conn.a("Result", true);
            conn.a("Return", result);
            return conn;
         }

         // Like clientAccount, this stays set even if the PcPos7 limit or the engine lookup below
         // refuses the session.
         this.cashRegister = cashRegInfo;
         String deviceId = "";
         int cashRegistersRegistered;
         if (this.cashRegister.h().equalsIgnoreCase("PcPos7")) {
            // PcPos7 registers are limited by the number allowed in the serialization
            cashRegistersRegistered = this.cMarketDb.i(clientsInfo.a());
            int cashRegisterPos7QueuePos = this.cMarketDb.e(clientsInfo.a(), "PcPos7");

            // Refusal only when the queue position is strictly greater than the allowed count.
            // With 3 allowed, positions 1 to 3 pass and position 4 is refused.
            if (cashRegisterPos7QueuePos > cashRegistersRegistered) {
               this.logger.a(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; Ilosc zarejestrowanych kas PcPos7 przekracza ilosc dopuszczalna w serializacji");
               result.a("WynikInicjacji", false);
               result.a("ErrorMsg", "Ilo\u015b\u0107 zarejestrowanych kas PcPos7 przekracza ilo\u015b\u0107 dopuszczaln\u0105 w serializacji");
               conn.a("Result", true);
               conn.a("Return", result);
               return conn;
            }

            if (params.l("NumerUnikatowyEcr")) {
               deviceId = params.h("NumerUnikatowyEcr");
            }
         }

         // && binds tighter than ||, so this reads as two alternatives: (client sent
         // OstCzasSerwera, the account has an e() date, and that date compares greater than it) or
         // (client sent DataUpgrade and the product date compares greater than it). Either one
         // sends the full serialization parameter list. Without either optional input, neither
         // alternative holds and nothing is sent.
         if (serverTime != null && clientsInfo.e() != null && clientsInfo.e().a(serverTime) > 0 || upgradeData != null && productInfo.b().a(upgradeData) > 0) {
            JsonArray ar = new JsonArray(ParamType.STRUCT);
            SerializationParam[] paramsList = this.cMarketDb.h(clientsInfo.a());

            // Each serialization parameter becomes one struct with Grupa, Nazwa, Wartosc and
            // CzyChroniony. An empty list yields an empty array, which is still sent.
            for(int i = 0; i < paramsList.length; ++i) {
               SerializationParam pls = paramsList[i];
               DataMap node = new DataMap();
               node.a("Grupa", pls.c());
               node.a("Nazwa", pls.a());
               node.a("Wartosc", pls.b());
               node.a("CzyChroniony", pls.d());
               ar.a(node);
            }

            result.a("ParametrySerializacji", ar);
            // NowaDataUpgrade is added only alongside the parameter list, and only with a product
            // record.
            if (productInfo != null) {
               result.a("NowaDataUpgrade", productInfo.b().k());
            }
         }

         // A missing PCM link is only logged and does not refuse the session. f() is still passed
         // as null to dataService.d and dataService.e below.
         if (this.cashRegister.f() == null) {
            this.logger.a(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; Kasa nie ma powiazania w bazie PCM");
         }

         DbEngineDefinition driver = this.cMarketDb.c(clientsInfo.d());
         if (driver == null) {
            this.logger.a(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; Nie znaleziono definicji silnika bazy danych");
            result.a("WynikInicjacji", false);
            result.a("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
            conn.a("Result", true);
            conn.a("Return", result);
            return conn;
         }

         if (conSettings != null) {
            // keepOpen chooses between Url2 (b()) and Url (a()). If the chosen field is null,
            // AdresSerwera is left out and the other field is not tried.
            if (this.keepOpen) {
               this.logger.a(Level.INFO, this.logPrefix + " Uzywane pole Url2");
               if (conSettings.b() != null) {
                  result.a("AdresSerwera", conSettings.b());
               } else {
                  this.logger.a(Level.INFO, this.logPrefix + " Url2 z tabeli Scserwery jest null");
               }
            } else if (conSettings.a() != null) {
               result.a("AdresSerwera", conSettings.a());
            } else {
               this.logger.a(Level.INFO, this.logPrefix + " Url z tabeli Scserwery jest null");
            }
         } else {
            this.logger.a(Level.INFO, this.logPrefix + " Brak rekordu scserwera");
         }

         if (pclSettings != null) {
            result.a("PclUrl", pclSettings.a());
         }

         result.a("CzasSerwera", this.cMarketDb.d().l());
         result.a("StatusKonta", clientsInfo.f());
         // connectDatabase runs after every refusal check and before any dataService call in this
         // method. A refused session never reaches it.
         this.connectDatabase(driver, clientsInfo);
         // deviceId can only be non-empty for a PcPos7 register that sent NumerUnikatowyEcr. The
         // record is rewritten only when that value differs, ignoring case, from the stored e().
         // It is passed on to dataService only when the register has a PCM link (f() not null).
         if (!deviceId.isEmpty() && !deviceId.equalsIgnoreCase(this.cashRegister.e())) {
            this.cashRegister.c(deviceId);
            this.cMarketDb.a(this.cashRegister);
            if (this.cashRegister.f() != null) {
               this.dataService.a(this.cashRegister.f(), this.cashRegister.e(), this.cashRegister.i(), false);
            }
         }

         this.dataService.d(this.cashRegister.f());
         boolean batchState = this.dataService.e(this.cashRegister.f());
         this.dataService.ak();
         // TransmisjaStop carries the e() result for this register's f() link. It is read after
         // d() runs for the same link.
         result.a("TransmisjaStop", batchState);
         result.a("WynikInicjacji", true);
         conn.a("Result", true);
         conn.a("Return", result);
         this.logger.a(Level.INFO, this.logPrefix + " Inicjacja sesji: NazwaKonta=" + accountName + ", NrKasy=" + Integer.toString(registerNumber) + "; OK");
         return conn;
      } catch (Exception e) {
         this.logger.a(Level.INFO, this.logPrefix + " [TStoreChainServerDs.clPosInitExchangeSession] " + e.getMessage(), e);
         throw new ServerException(e.getMessage(), e);
      }
   }

   private DataNode clPosFetchSalesData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            DataNode changes = this.dataService.U(params.i("Params"));
            conn.a("Result", true);
            conn.a("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosFetchPaymentData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            DataNode changes = this.dataService.V(params.i("Params"));
            conn.a("Result", true);
            conn.a("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosFetchCashierData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            DataNode changes = this.dataService.W(params.i("Params"));
            conn.a("Result", true);
            conn.a("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosFetchArticleData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            DataNode changes = this.dataService.a(params.i("Params"));
            conn.a("Result", true);
            conn.a("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosFetchTaxData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            DataNode changes = this.dataService.X(params.i("Params"));
            conn.a("Result", true);
            conn.a("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosFetchDiscountData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            DataNode changes = this.dataService.Y(params.i("Params"));
            conn.a("Result", true);
            conn.a("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosFetchReceiptData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            DataNode changes = this.dataService.Z(params.i("Params"));
            conn.a("Result", true);
            conn.a("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosFetchStockData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            DataNode changes = this.dataService.aa(params.i("Params"));
            conn.a("Result", true);
            conn.a("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosFetchClientData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            DataNode changes = this.dataService.ab(params.i("Params"));
            conn.a("Result", true);
            conn.a("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosSaveReceiptData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Result is filled before the save runs. If ac throws, conn is dropped and a
            // ServerException goes out, so a failed save never reports Result true.
            conn.a("Result", true);
            conn.a("Return", new DataMap());
            this.dataService.ac(params.i("Params"));
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosSaveSalesData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same order as clPosSaveReceiptData: a failing ad call replaces the prepared success
            // reply with a ServerException.
            conn.a("Result", true);
            conn.a("Return", new DataMap());
            this.dataService.ad(params.i("Params"));
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosFetchReportData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            DataNode changes = this.dataService.ae(params.i("Params"));
            conn.a("Result", true);
            conn.a("Return", changes);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosSaveConfigData(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            // Same order as the other save calls: a failure in b discards the prepared reply.
            conn.a("Result", true);
            conn.a("Return", new DataMap());
            this.dataService.b(params.i("Params"));
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosGetReceiptFooter(DataNode params) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataMap conn = new DataMap();
            conn.a("Result", true);
            Cursor csAsort = this.readAsortAll();
            Integer asortId = null;

            // The first row whose Numer equals cashRegisterNumber supplies KasaId. With no match,
            // asortId stays null and is passed on as null.
            while(csAsort.c()) {
               DataNode asort = csAsort.b();
               if (this.cashRegisterNumber.equals(asort.g("Numer"))) {
                  asortId = asort.g("KasaId");
                  break;
               }
            }

            csAsort.a();

            ArrayList<String> properties = new ArrayList<>(3);

            // Builds the keys PARAGON_STOPKA_LINIA_1, _2 and _3 in that order.
            for(int i = 1; i <= 3; ++i) {
               properties.add(String.format("PARAGON_STOPKA_LINIA_%d", i));
            }

            HashMap<String, String> propValues = this.dataService.a(asortId, properties);
            DataMap stopkaParagonu = new DataMap();

            // Every key is always present in the reply. A line with no stored value is sent as an
            // empty string, never null.
            for (String prop : properties) {
               String val = (String)propValues.get(prop);
               stopkaParagonu.a(prop, val == null ? "" : val);
            }

            conn.a("Return", stopkaParagonu);
            return conn;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   /**
    * Unlike the other calls, this one does not check dataService for null first. Failures are
    * wrapped in WrappedException rather than ServerException.
    */
   private DataNode clPosGetProvinces(DataNode conn) throws WrappedException {
      try {
         String[] provinces = this.dataService.ai();
         JsonArray nodes = new JsonArray(ParamType.STRING);

         for(int i = 0; i < provinces.length; ++i) {
            nodes.a(provinces[i]);
         }

         DataMap provinces_map = new DataMap();
         provinces_map.a("Wojewodztwa", nodes);
         DataMap ret_map = new DataMap();
         ret_map.a("Result", true);
         ret_map.a("Return", provinces_map);
         return ret_map;
      } catch (Throwable e) {
         throw new WrappedException(e.getMessage(), e);
      }
   }

   /**
    * As with provinces, there is no dataService null check, and failures become WrappedException.
    */
   private DataNode clPosGetCountries(DataNode conn) throws WrappedException {
      try {
         DataArray countries = this.dataService.aj();
         DataMap countries_map = new DataMap();
         countries_map.a("Kraje", countries);
         DataMap ret_map = new DataMap();
         ret_map.a("Result", true);
         ret_map.a("Return", countries_map);
         return ret_map;
      } catch (Throwable e) {
         throw new WrappedException(e.getMessage(), e);
      }
   }

   /**
    * Only DbException and DataException are converted to ServerException. Any other exception from
    * the call leaves unwrapped.
    */
   private DataNode clPosGetCashRegisterInfo(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            return this.callClPosGetCashRegisterInfo(conn);
         } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
         } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode callClPosGetCashRegisterInfo(DataNode conn) throws DbException, DataException {
      DataNode cashRegisterInfo = this.dataService.af(conn.i("Params"));
      DataMap ret_map = new DataMap();
      ret_map.a("Result", true);
      ret_map.a("Return", cashRegisterInfo);
      return ret_map;
   }

   private DataNode clPosFindByBarcode(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            String barcode = conn.i("Params").h("Barcode");
            DataMap ret_map = new DataMap();
            ret_map.a("Result", true);
            ret_map.a("Return", this.dataService.c(barcode));
            return ret_map;
         } catch (Throwable e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   /**
    * Same split as clPosGetCashRegisterInfo: only DbException and DataException are turned into
    * ServerException.
    */
   private DataNode clPosGetItemsChangedSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            return this.callClPosGetItemsChangedSince(conn);
         } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
         } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode callClPosGetItemsChangedSince(DataNode conn) throws DbException, DataException {
      Date lastChange = conn.i("params").e("TimeFrom");
      ChangeDate changedSince = null;
      // A request without TimeFrom falls back to DateTimeFactory.a(1L), so the data service never
      // receives a null date.
      if (lastChange == null) {
         changedSince = DateTimeFactory.a(1L);
      } else {
         changedSince = DateTimeFactory.a(lastChange);
      }

      DataNode cashRegisterInfo = this.dataService.g(changedSince);
      DataMap ret_map = new DataMap();
      ret_map.a("Result", true);
      ret_map.a("Return", cashRegisterInfo);
      return ret_map;
   }

   private DataNode clPosGetCashiersChangedSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            return this.callClPosGetCashiersChangedSince(conn);
         } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
         } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode callClPosGetCashiersChangedSince(DataNode conn) throws DbException, DataException {
      Date lastChange = conn.i("params").e("TimeFrom");
      ChangeDate changedSince = null;
      if (lastChange == null) {
         changedSince = DateTimeFactory.a(1L);
      } else {
         changedSince = DateTimeFactory.a(lastChange);
      }

      DataNode cashRegisterInfo = this.dataService.h(changedSince);
      DataMap ret_map = new DataMap();
      ret_map.a("Result", true);
      ret_map.a("Return", cashRegisterInfo);
      return ret_map;
   }

   private DataNode clPosGetChangesSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            return this.callClPosGetChangesSince(conn);
         } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
         } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode callClPosGetChangesSince(DataNode conn) throws DbException, DataException {
      Date lastChange = conn.i("params").e("TimeFrom");
      // LastKontrId and LastZgId are read as plain ints next to TimeFrom, and all three go to k
      // together.
      int kontrId = conn.i("params").g("LastKontrId");
      int zgId = conn.i("params").g("LastZgId");
      ChangeDate changedSince = null;
      if (lastChange == null) {
         changedSince = DateTimeFactory.a(1L);
      } else {
         changedSince = DateTimeFactory.a(lastChange);
      }

      DataNode cashRegisterInfo = this.dataService.k(changedSince, kontrId, zgId);
      DataMap ret_map = new DataMap();
      ret_map.a("Result", true);
      ret_map.a("Return", cashRegisterInfo);
      return ret_map;
   }

   private DataNode clPosFindByLastName(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            return this.callClPosFindByLastName(conn);
         } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
         } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   /**
    * The last-name search also takes TimeFrom, with the same 1L fallback when it is missing.
    */
   private DataNode callClPosFindByLastName(DataNode conn) throws DbException, DataException {
      Date lastChange = conn.i("params").e("TimeFrom");
      String lastName = conn.i("params").h("LastName");
      ChangeDate changedSince = null;
      if (lastChange == null) {
         changedSince = DateTimeFactory.a(1L);
      } else {
         changedSince = DateTimeFactory.a(lastChange);
      }

      DataNode clients = this.dataService.a(changedSince, lastName);
      DataMap ret_map = new DataMap();
      ret_map.a("Result", true);
      ret_map.a("Return", clients);
      return ret_map;
   }

   private DataNode clPosGetServerInfo() throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataNode serverInfo = this.dataService.al();
            DataMap ret_map = new DataMap();
            ret_map.a("Result", true);
            ret_map.a("Return", serverInfo);
            return ret_map;
         } catch (Exception e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosGetDocumentsChangedSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            return this.callClPosGetDocumentsChangedSince(conn);
         } catch (DbException e) {
            throw new ServerException(e.getMessage(), e);
         } catch (DataException e) {
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode callClPosGetDocumentsChangedSince(DataNode conn) throws DbException, DataException {
      Date lastChange = conn.i("params").e("TimeFrom");
      ChangeDate changedSince = null;
      if (lastChange == null) {
         changedSince = DateTimeFactory.a(1L);
      } else {
         changedSince = DateTimeFactory.a(lastChange);
      }

      DataNode documents = this.dataService.i(changedSince);
      DataMap ret_map = new DataMap();
      ret_map.a("Result", true);
      ret_map.a("Return", documents);
      return ret_map;
   }

   private DataNode clPosGetPaymentsChangedSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataNode data = this.dataService.ai(conn.i("Params"));
            DataMap ret_map = new DataMap();
            ret_map.a("Result", true);
            ret_map.a("Return", data);
            return ret_map;
         } catch (Exception e) {
            // The trace is printed to standard error as well as being carried as the cause of the
            // ServerException.
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosGetDiscountsChangedSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataNode data = this.dataService.aj(conn.i("Params"));
            DataMap ret_map = new DataMap();
            ret_map.a("Result", true);
            ret_map.a("Return", data);
            return ret_map;
         } catch (Exception e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   private DataNode clPosGetTaxesChangedSince(DataNode conn) throws ServerException {
      if (this.dataService == null) {
         throw new ServerException("Funkcja nie obs\u0142ugiwana");
      } else {
         try {
            DataNode data = this.dataService.ak(conn.i("Params"));
            DataMap ret_map = new DataMap();
            ret_map.a("Result", true);
            ret_map.a("Return", data);
            return ret_map;
         } catch (Exception e) {
            e.printStackTrace();
            throw new ServerException(e.getMessage(), e);
         }
      }
   }

   /**
    * Does nothing when no dataService is present. Otherwise opening is delegated to it.
    */
   @Override
   public void open() {
      if (this.dataService != null) {
         this.dataService.z();
      }

   }

   /**
    * Does nothing when no dataService is present, so close is harmless before any session has
    * connected.
    */
   @Override
   public void close() {
      if (this.dataService != null) {
         this.dataService.A();
      }

   }
}
