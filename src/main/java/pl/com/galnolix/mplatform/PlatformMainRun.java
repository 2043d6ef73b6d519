/*
 * Drives the shop's synchronization with the M/platform service as a Runnable that either loops
 * until stopped or runs one service import of rules. run loads the shop list, then fills the rule
 * cache from the database, and in loop mode also reads the first start document id. After that it
 * calls pollEvents every intervalMs. Each poll refreshes shops and diagnostics, handles
 * installation events such as firmware upgrades, imports promotions for each shop whose device
 * event asks for them, and finally exports fiscal documents and rule usage. The fields shops,
 * ruleCache, cycleCounter and firstStartDocId carry state between these steps, so loadShops must
 * run before loadRules and sendDiagnostics, and loadFirstStartDocId must run before
 * exportDocuments. A stop request, the running flag and the last exception let other threads
 * follow the loop and end it.
 */
package pl.com.galnolix.mplatform;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;
import eu.galnolix.verupdate.dynavercheck.VersionCheckException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import unnamed.ApiResponse;
import unnamed.AppLogger;
import unnamed.AppVersion;
import unnamed.AppVersionFactory;
import unnamed.BarcodeUtil;
import unnamed.CashDeskState;
import unnamed.ChangeDate;
import unnamed.Cursor;
import unnamed.DataArray;
import unnamed.DataException;
import unnamed.DataNode;
import unnamed.DataReader;
import unnamed.DateTimeException;
import unnamed.DateTimeFactory;
import unnamed.DbBeginException;
import unnamed.DbCommitException;
import unnamed.DbConnection;
import unnamed.DbException;
import unnamed.DbQuery;
import unnamed.DecimalValue;
import unnamed.DecimalValues;
import unnamed.DiagnosticsCounter;
import unnamed.DiagnosticsRequest;
import unnamed.DiagnosticsShop;
import unnamed.DiagnosticsUnit;
import unnamed.DocumentCurrency;
import unnamed.DocumentItems;
import unnamed.DocumentRules;
import unnamed.EanDiscount;
import unnamed.PcmParameter;
import unnamed.PcmpConnectionException;
import unnamed.PcmpEventParser;
import unnamed.PosApiClient;
import unnamed.Product;
import unnamed.ProgressListener;
import unnamed.ProgressUnit;
import unnamed.PromoList;
import unnamed.PromoRequest;
import unnamed.PromoResponse;
import unnamed.PromoResponseRow;
import unnamed.PromoUsageRequest;
import unnamed.Promotion;
import unnamed.ReceiptItem;
import unnamed.ReceiptRequest;
import unnamed.Rule;
import unnamed.RuleCode;
import unnamed.RuleParam;
import unnamed.RuleRef;
import unnamed.RuleShop;
import unnamed.ServiceEvent;
import unnamed.ServiceException;
import unnamed.ShopIdMapper;
import unnamed.ShopParam;
import unnamed.SystemParam;
import unnamed.TaskProgress;
import unnamed.ValidationError;

/**
 * Glowna petla programu serwisu sklepu M/platform.
 * Cyklicznie wysyla zapytania do serwisu M/platform
 * i przesyla uzyskane odpowiedzi do bazy PC-Market.
 */
class PlatformMainRun implements Runnable
{

   private AppLogger logger = null;
   /**
    * Set by requestStop from another thread and read only through the synchronized accessor, so
    * the loop notices the request at its next one-second check.
    */
   private boolean stopRequested = false;
   /**
    * True while run is active; run clears it in its finally block, so isRunning reports false
    * after every exit path, including failures.
    */
   private boolean running = true;
   /**
    * Last failure recorded by run or serviceRuleImport for getLastException; pollEvents reports
    * its own errors through the config status instead.
    */
   private Exception lastException = null;

   /**
    * Pause between the end of one poll and the start of the next, in milliseconds; the constructor
    * always replaces this default.
    */
   private int intervalMs = 10000;
   /**
    * Number of successful polls between full diagnostic sends, used as the divisor of a modulo in
    * pollEvents, so it must not be zero.
    */
   private int fullSyncInterval = 10;
   /**
    * When true, importPromotions rewrites every known rule even if it is unchanged, and checks the
    * products of each rule code through updateClosedPrice.
    */
   private boolean overwrite;

   private PlatformConfig config = null;
   private PosApiClient serviceClient;

   /**
    * Rules keyed by their M/platform identifier, their shop links and per-shop print descriptions;
    * loadRules fills it and importPromotions keeps it in step with the database, so unchanged
    * promotions can be skipped without a query.
    */
   private RuleCache ruleCache = new RuleCache();

   /**
    * Document id stored at the first start and passed to CashDeskState.findDocumentIds during
    * export; it stays zero until loadFirstStartDocId runs.
    */
   private int firstStartDocId = 0;

   private ProgressListener progress = null;

   /**
    * Raw list of Shop taken from config.loadShops; pollEvents replaces it whenever getChangedShops
    * reports a change.
    */
   private List shops = null;

   /**
    * Counts successful polls since the last full sync; pollEvents resets it and increments it.
    */
   private int cycleCounter = 0;

   /**
    * Chooses in run between the polling loop (false) and the one-off service rule import (true).
    */
   private boolean serviceImport = false;

   /**
    * Released when run ends. serviceRuleImport also reports messages and percent progress through
    * it without a null check, so service mode needs a non-null callback.
    */
   private TaskProgress finishCallback = null;

   public PlatformMainRun(
      boolean serviceImport,
      PosApiClient serviceClient,
      PlatformConfig config, int intervalMs, int fullSyncInterval, boolean overwrite,
      AppLogger logger,
      ProgressListener progress,
      TaskProgress finishCallback)
   {
      this.serviceImport = serviceImport;
      this.serviceClient = serviceClient;
      this.config = config;

      this.intervalMs = intervalMs;
      this.fullSyncInterval = fullSyncInterval;
      this.overwrite = overwrite;

      this.logger = logger;

      this.progress = progress;

      this.finishCallback = finishCallback;
   }

   public void setProgress(ProgressListener progress)
   {
      this.progress = progress;
   }

   /**
    * Wywoluje zatrzymanie grupy petli
    */
   public synchronized void requestStop()
   {
      stopRequested = true;
   }

   /**
    * Sprawdza czy grupa petli powinna zostac przerwana
    */
   private synchronized boolean isStopRequested()
   {
      return stopRequested;
   }

   private synchronized void setRunning(boolean running)
   {
      this.running = running;
   }

   public synchronized boolean isRunning()
   {
      return running;
   }

   /**
    * Glowna petla synchronizacji serwisu M/platform.
    */
   public void run()
   {
      // Marked running first, so a caller polling isRunning sees the thread as active until the
      // finally block clears the flag.
      setRunning(true);
      // Zero makes the first pass of the loop poll at once, because the current time is always
      // past it.
      long nextTry = 0;

      // Clears any title left by an earlier run, where a SyncException message may have been
      // shown.
      progress.setTitle("");

      logger.log(Level.INFO, "[TMPlatformMainRun.run] - start petli");

      try
      {
         // The config is locked for the whole startup, so shops, rules and the first document id
         // are read under the lock; the finally block below unlocks it on every exit path.
         config.lock();
         // Shops must be loaded before loadRules, because loadRules reads the print description of
         // each shop in this list.
         loadShops();

         loadRules();
         if (!serviceImport)
         {
            // Only the polling loop exports documents, so only this path needs the first start
            // document id.
            loadFirstStartDocId();

            while (true)
            {
               // Checked once per second; a stop requested during pollEvents takes effect after
               // the poll returns, apart from the extra check inside pollEvents.
               if (isStopRequested())
               {
                  progress.log("Zatrzymano", Level.FINE);
                  logger.log(Level.INFO, "[TMPlatformMainRun.run] - stop requested");
                  return;
               }

               // The difference is negative while the next transmission is still pending. For
               // example, nextTry 90000 ms ahead gives left2 = 90000, shown as 1 min; 30000 ms
               // ahead gives 0 min and so 30 sek. Nothing is logged when less than one second
               // remains.
               long left = System.currentTimeMillis() - nextTry;
               if (left < 0)
               {
                  long left2 = -left;
                  if (left2 / 60000 > 0)
                  {
                     progress.log("Następna transmisja za "
                        + (left2 / 60000)
                        + " min.");
                  }
                  else
                  {
                     if (left2 / 1000 > 0)
                     {
                        progress.log("Następna transmisja za "
                           + (left2 / 1000) + " sek.");
                     }
                  }
               }
               else
               {
                  try
                  {
                     // Each poll runs between its own lock and unlock calls, and the inner finally
                     // unlocks even when pollEvents throws.
                     config.lock();
                     // The progress counters are zeroed so that the figures shown describe only
                     // this poll.
                     progress.setTotal(0);
                     progress.setCounts(0, 0);
                     progress.setRuleUsageCount(0);

                     pollEvents();

                     // The next poll is scheduled from the end of this one, so a slow poll does
                     // not shorten the pause; with intervalMs = 10000 the log says 10 sekund.
                     nextTry = System.currentTimeMillis() + intervalMs;

                     progress.log("Następna transmisja za "
                        + (intervalMs / 1000)
                        + " sekund");
                  }
                  finally
                  {
                     config.unlock();
                  }
               }

               try
               {
                  // The one-second sleep sets the granularity of both the countdown message and
                  // the stop check; an interrupt leaves the loop and goes through the finally
                  // block.
                  Thread.sleep(1000);
               }
               catch (InterruptedException e)
               {
                  logger.log(Level.INFO, "[TMPlatformMainRun.run] - InterruptedException", e);
                  break;
               }
            }
         }
         else // serwisowy import regul
         {
            logger.log(Level.INFO, "[TMPlatformMainRun.run] - rozpoczecie serwisowego importu regul");
            // Service mode imports rules for every shop once and then ends run, without exporting
            // any documents.
            serviceRuleImport();
            logger.log(Level.INFO, "[TMPlatformMainRun.run] - zakonczenie serwisowego importu regul");
         }

      }
      catch (SyncException syncException)
      {
         // The SyncException message becomes the progress title, so the user can see why
         // synchronization stopped; the finally block still runs after this return.
         this.lastException = syncException;
         progress.setTitle(syncException.getMessage());
         logger.log(Level.SEVERE, "[TMPlatformMainRun.run] - " + syncException.getMessage());
         return;
      }
      catch (Throwable e)
      {
         // Throwables that are not Exceptions are wrapped, so getLastException always returns an
         // Exception after a failed run.
         this.lastException = e instanceof Exception ? (Exception) e : new Exception(e);
         logger.log(Level.SEVERE, "[TMPlatformMainRun.run] - " + e.getMessage());
         return;
      }
      finally
      {
         // Runs on every exit, normal or not: it unlocks the config, clears the running flag and
         // releases the finish callback so a waiting caller can continue.
         config.unlock();
         setRunning(false);
         logger.log(Level.INFO, "[TMPlatformMainRun.run] - koniec petli");
         if (finishCallback != null)
         {
            finishCallback.release();
         }
      }

   }

   /**
    * Performs one synchronization pass. Every failure is caught here and turned into a config
    * status, so the loop in run keeps going after errors.
    */
   private void pollEvents()
   {
      try
      {
         // Example with fullSyncInterval = 10: cycleCounter is 0 on the first poll, so shops are
         // refreshed and diagnostics are sent. The counter is then reset to 0 and raised to 1 at
         // the end, and the next full sync comes when it reaches 10 again. A poll that throws
         // before the end does not raise the counter, so the same check repeats on the next poll.
         boolean fullSync = false;
         if (cycleCounter % fullSyncInterval == 0)
         {
            List list = getChangedShops();
            if (list != null)
            {
               shops = list;
            }
            sendDiagnostics();
            cycleCounter = 0;
            fullSync = true;
         }

         // Between full syncs, diagnostics are sent only when the layout of shops or registers
         // changed, and that change also restarts the count towards the next full sync.
         if (!fullSync)
         {
            List list = getChangedShops();
            if (list != null)
            {
               shops = list;
               sendDiagnostics();
               cycleCounter = 0;
            }
         }

         progress.log("Wysyłanie pakietu: getEvents dla PCMP ", Level.FINE);
         // Installation-level events come from the PCMP channel named by config.getPcmpId. Only
         // the firmware upgrade type is acted on; other types are logged and never confirmed.
         ApiResponse pcmpResponse = serviceClient.fetchPcmpEvents(config.getPcmpId());
         progress.log("Odebranie pakietu: getEvents dla PCMP ", Level.FINE);

         PcmpEventParser parser = new PcmpEventParser(pcmpResponse.data);
         ArrayList events = parser.parse();

         for (ServiceEvent event : (ArrayList<ServiceEvent>) events)
         {
            if (event.getType().equals("UpgradeFirmwareEvent3"))
            {
               // May write a new program file and shut the application down before any shop is
               // processed.
               upgradeFirmware(event.getEventId());
            }
            else
            {
               logger.log(Level.WARNING, "Nie obslugiwany typ eventu (PCMP): " + event.getType() + " eventId = " + event.getEventId());
            }
         }

         // A stop request skips the shop and export phases of this poll.
         if (isStopRequested())
         {
            return;
         }

         // Shared by all shops of this poll, so progress.setTotal counts the distinct rule
         // identifiers imported across all of them.
         HashSet importedRuleIds = new HashSet();
         for (Shop shop : (List<Shop>) shops)
         {
            // Shops without a central id are skipped here, as they are in sendDiagnostics and in
            // the multi-shop comparison of getChangedShops.
            if (shop.getCentralId().equals(""))
            {
               progress.log("Niezdefiniowany id sklepu dla sklepu: " + shop.getName() + ". Sklep zostaje pominiety. ", Level.INFO);
               continue;
            }

            String shopName = "";
            if (config.isMultiShop())
            {
               shopName = " dla sklepu: " + shop.getName();
            }

            progress.log("Wysyłanie pakietu: getEvents" + shopName);
            this.logger.log(Level.FINE, "Wysylanie pakietu: getEvents");
            // Device events are fetched for each shop by its device id. A gzGetPromotions event
            // triggers the import and passes its id, so importPromotions confirms the event after
            // saving.
            ApiResponse response = serviceClient.fetchDeviceEvents(shop.getDeviceId());
            progress.nextStep();
            progress.log("Odebranie pakietu: getEvents" + shopName);
            this.logger.log(Level.FINE, "Odebranie pakietu: getEvents");

            parser = new PcmpEventParser(response.data);
            events = parser.parse();

            for (ServiceEvent event : (ArrayList<ServiceEvent>) events)
            {
               if (event.getType().equals("gzGetPromotions"))
               {
                  importPromotions(shop, importedRuleIds, event.getEventId());
               }
               else
               {
                  logger.log(Level.WARNING, "Nie obslugiwany typ eventu: " + event.getType() + " eventId = " + event.getEventId());
               }
            }
         }

         // Documents are exported once per poll, after all promotion imports.
         exportDocuments();

         // An empty status marks a fully successful poll; the catch blocks below store an error
         // text instead.
         config.setStatus("");

         cycleCounter++;
      }
      catch (PcmpConnectionException ex)
      {
         // Connection failures are shown as a lost connection, while any other exception puts its
         // own message into the status; neither one stops the loop in run.
         progress.markDisconnected();

         this.config.setStatus("Brak połączenia z serwisem M/platform");
         this.logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
      catch (Exception e)
      {
         this.config.setStatus(e.getMessage());
         e.printStackTrace();

         this.logger.log(Level.SEVERE, e.getMessage(), e);
      }
   }

   /**
    * Imports rules for every shop once, on behalf of a service operation. finishCallback reports
    * progress as the percentage of shops started.
    */
   private void serviceRuleImport()
   {
      try
      {
         this.finishCallback.setMessage("Trwa operacja serwisowa importu reguł");
         this.finishCallback.setProgress(ProgressUnit.PERCENT, 0);
         HashSet importedRuleIds = new HashSet();
         int nr = 0;
         for (Shop shop : (List<Shop>) shops)
         {
            // Percentage before this shop: nr divided by the shop count at two decimal places,
            // times 100. With four shops the values are 0, 25, 50 and 75, and 100 is set after the
            // loop. An empty shop list skips the loop, so the division never runs with a zero
            // count.
            int value = DecimalValues.of(nr).divide(DecimalValues.of(shops.size()), 2).multiply(DecimalValues.HUNDRED).toInt();

            this.finishCallback.setProgress(ProgressUnit.PERCENT, value);
            nr++;

            if (shop.getCentralId().equals(""))
            {
               progress.log("Niezdefiniowany id sklepu dla sklepu: " + shop.getName() + ". Sklep zostaje pominiety. ", Level.INFO);
               continue;
            }

            String shopName = "";
            if (config.isMultiShop())
            {
               shopName = " dla sklepu: " + shop.getName();
            }

            progress.log("Wysyłanie pakietu: getEvents" + shopName);
            logger.log(Level.FINE, "Wysylanie pakietu: getEvents");
            // The device events are requested, but their content is not used; the import runs for
            // every shop with a central id regardless.
            serviceClient.fetchDeviceEvents(shop.getDeviceId());
            progress.nextStep();
            progress.log("Odebranie pakietu: getEvents" + shopName);
            logger.log(Level.FINE, "Odebranie pakietu: getEvents");

            // A null event id means that importPromotions confirms nothing to the service.
            importPromotions(shop, importedRuleIds, null);
         }

         this.finishCallback.setProgress(ProgressUnit.PERCENT, 100);
         progress.log("Zakończono serwisowy import reguł");
         cycleCounter++;
      }
      catch (PcmpConnectionException ex)
      {
         // The failure is stored for getLastException because run has no loop to report it; shops
         // after the failing one are not processed.
         this.lastException = ex;
         progress.markDisconnected();
         logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
      catch (Exception e)
      {
         this.lastException = e;
         e.printStackTrace();
         logger.log(Level.SEVERE, e.getMessage(), e);
      }
   }

   private void loadShops() throws SyncException
   {
      // Replaces shops with the list from the configuration; a SyncException raised here ends run
      // and shows its message as the progress title.
      shops = config.loadShops(true);

   }

   /**
    * Fills ruleCache from the database. It loads every rule of the system code with its parameters
    * and codes, the rule-to-shop links in multi-shop mode, and the print description of each shop
    * rebuilt from its Opis_ parameters. Any exception is printed and rethrown, which ends run.
    */
   private void loadRules()
   {
      final boolean multiShop = config.isMultiShop();

      DbConnection con = null;
      try
      {
         con = config.getConnection();

         // Each rule node carries its parameter rows and code rows as nested arrays. They are
         // wrapped in a RuleBundle so that importPromotions can compare a fresh promotion with the
         // stored state.
         Cursor rulesCursor = Rule.loadAll(con, config.getSystemCode(), false);
         while (rulesCursor.hasNext())
         {
            DataNode nodeRule = rulesCursor.next();
            Rule rule = new Rule(nodeRule);

            List params = new ArrayList();
            List codes = new ArrayList();

            DataArray arrayRuleParams = nodeRule.getArray("regulaparam");
            for (int i = 0; i < arrayRuleParams.size(); i++)
            {
               params.add(new RuleParam((DataNode) arrayRuleParams.get(i)));
            }
            DataArray arrayRuleKodes = nodeRule.getArray("regulaKod");
            for (int i = 0; i < arrayRuleKodes.size(); i++)
            {
               codes.add(new RuleCode((DataNode) arrayRuleKodes.get(i)));
            }

            RuleBundle bundle = new RuleBundle(rule, params, codes);

            // The bundle key is the identifier that importPromotions uses to look rules up in the
            // cache.
            String key = bundle.getKey();
            ruleCache.putRule(key, bundle);
         }
         rulesCursor.close();

         // Shop links are only loaded in multi-shop mode, which is the only mode that consults
         // hasShopRule.
         if (multiShop)
         {
            List regulasklep = RuleShop.listAll(con, false);
            for (RuleShop rs : (List<RuleShop>) regulasklep)
            {
               ruleCache.addShopRule(rs.getRuleId().intValue(), rs.getShopId().intValue());
            }
         }

         for (Shop shop : (List<Shop>) shops)
         {
            // Shop id 0 stands for a shop without a key.
            int shopId = 0;
            if (!shop.getKey().isEmpty())
            {
               shopId = ShopIdMapper.instance().resolveId(shop.getKey());
            }

            // Loads the type 1120 shop parameters as a map keyed by "1120:<shopId>:<name>", the
            // same names importPromotions writes.
            HashMap opis = ShopParam.loadMap(con, shopId, 1120, false);

            // Finds the highest line number from the last three characters of each Opis_ name. For
            // Opis_000 and Opis_001, lineNumer becomes 1; it stays -1 when there are none, which
            // leaves the description empty.
            int lineNumer = -1;
            for (Map.Entry entry : (Set<Map.Entry>) opis.entrySet())
            {
               ShopParam param = (ShopParam) entry.getValue();
               if (param.getName().startsWith("Opis_"))
               {
                  String nr = param.getName();
                  nr = nr.substring(nr.length() - 3, nr.length());
                  int nrLine = Integer.valueOf(nr);
                  if (nrLine > lineNumer)
                  {
                     lineNumer = nrLine;
                  }
               }
            }

            StringBuilder sbOpis = new StringBuilder();
            for (int i = 0; i <= lineNumer; i++)
            {
               final int NRCHAR = 255;
               String key = BarcodeUtil.padLeft(String.valueOf(i), 3, '0');
               ShopParam line = (ShopParam) opis.get("1120:" + shopId + ":Opis_" + key);
               sbOpis.append(BarcodeUtil.fixLength(line.getValue(), NRCHAR, NRCHAR, ' '));
            }
            String opisText = sbOpis.toString();
            // importPromotions compares this cached text with the description received from the
            // service to decide whether to rewrite the Opis_ parameters.
            ruleCache.setShopDescription(shopId, opisText);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw e;
      }
      finally
      {
         if (con != null)
         {
            con.close();
         }
      }

   }

   /**
    * Reads the document id saved at the first start. If the system parameter is empty, it takes
    * the next document id from CashDeskState and stores it under module MPlatform, key
    * PierwszyStartDokId, so later starts reuse the same value.
    */
   private void loadFirstStartDocId()
   {
      DbConnection con = null;
      try
      {
         con = config.getConnection();
         String pierwszyStartDokId = SystemParam.read(con, PcmParameter.mplatformPierwszyStart);

         if (pierwszyStartDokId.length() == 0)
         {
            pierwszyStartDokId = String.valueOf(CashDeskState.nextDocId(con));
            SystemParam systemParam = new SystemParam();
            systemParam.setModule("MPlatform");
            systemParam.setKey("PierwszyStartDokId");
            systemParam.setValue(pierwszyStartDokId);
            systemParam.save(true, con, true);
         }

         // A stored value that is not a number makes Integer.valueOf throw, and the rethrow below
         // ends run.
         firstStartDocId = Integer.valueOf(pierwszyStartDokId);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw e;
      }
      finally
      {
         if (con != null)
         {
            con.close();
         }
      }
   }

   /**
    * Reloads the shop list and returns it when the active shops or their registers differ from the
    * current list, otherwise returns null. In multi-shop mode only shops with a central id are
    * compared. Shops and their items are matched by position, so a reordering counts as a change.
    */
   private List getChangedShops() throws SyncException
   {
      List newShops = config.loadShops(true);

      if (config.isMultiShop())
      {
         List activeOld = new ArrayList();
         for (Shop shop : (List<Shop>) shops)
         {
            if (!shop.getCentralId().equals(""))
            {
               activeOld.add(shop);
            }
         }

         List activeNew = new ArrayList();
         for (Shop shop : (List<Shop>) newShops)
         {
            if (!shop.getCentralId().equals(""))
            {
               activeNew.add(shop);
            }
         }

         if (activeOld.size() != activeNew.size())
         {
            return newShops;
         }
         for (int i = 0; i < activeOld.size(); i++)
         {
            Shop shop1 = (Shop) activeOld.get(i);
            Shop shop2 = (Shop) activeNew.get(i);

            ArrayList items1 = shop1.getItems();
            ArrayList items2 = shop2.getItems();
            if (items1.size() != items2.size())
            {
               return newShops;
            }

            for (int j = 0; j < items1.size(); j++)
            {
               ShopItem item1 = (ShopItem) items1.get(j);
               ShopItem item2 = (ShopItem) items2.get(j);
               // A register counts as changed when either its id or its number differs at the same
               // position.
               if (item1.getRegisterId() != item2.getRegisterId())
               {
                  return newShops;
               }
               if (item1.getRegisterNumber() != item2.getRegisterNumber())
               {
                  return newShops;
               }
            }
         }
      }
      else
      {
         // In single-shop mode all shops are counted, but only the first shop's registers are
         // compared, so at least one shop is assumed when the sizes match.
         if (shops.size() != newShops.size())
         {
            return newShops;
         }

         Shop shop1 = (Shop) shops.get(0);
         Shop shop2 = (Shop) newShops.get(0);

         ArrayList items1 = shop1.getItems();
         ArrayList items2 = shop2.getItems();
         if (items1.size() != items2.size())
         {
            return newShops;
         }

         for (int i = 0; i < items1.size(); i++)
         {
            ShopItem item1 = (ShopItem) items1.get(i);
            ShopItem item2 = (ShopItem) items2.get(i);
            if (item1.getRegisterId() != item2.getRegisterId())
            {
               return newShops;
            }
            if (item1.getRegisterNumber() != item2.getRegisterNumber())
            {
               return newShops;
            }
         }

      }

      return null;
   }

   /**
    * Looks up the product with this rule code whose CenaOtwarta is 0. If one is found, it sets
    * CenaOtwarta to 2, stamps zmiana with the database's GetDate() and logs the product and rule.
    * Products with any other CenaOtwarta value, and codes without a product, are left unchanged.
    * It runs inside the caller's transaction.
    */
   private void updateClosedPrice(DbConnection connection, RuleCode ruleCode, Rule rule) throws DbException
   {
      List params = new ArrayList();
      params.add(DbQuery.param("dKod", ruleCode.getCode()));
      params.add(DbQuery.param("dCenaOtwarta", 0));
      DataNode node = DbQuery.queryRow(connection, "SELECT * FROM towar WHERE CenaOtwarta = :dCenaOtwarta AND kod = :dKod", params, null, false);
      if (node == null)
      {
         return;
      }
      Product product = new Product(node, false);

      params = new ArrayList();
      params.add(DbQuery.param("dTowId", product.getId()));
      params.add(DbQuery.param("dCenaOtwarta", 2));
      DbQuery.execute(connection, "UPDATE towar SET CenaOtwarta = :dCenaOtwarta, zmiana = GetDate() WHERE TowId = :dTowId", params, "", false);
      logger.log(Level.INFO, "Zmiana ceny zamknietej na rabat tylko z karty dla towaru: " + product.getName()
         + " (towId = " + product.getId() + ", kod =" + ruleCode.getCode() + ") przez regule " + rule.getName()
         + " (regulaId = " + rule.getId() + ", identyfikator M/platform = " + rule.getExternalId() + ")");
   }

   /**
    * Sends unsent fiscal documents and their rule usage to the service, and records the progress
    * of each document in its mplatformStatusWysylki column.
    */
   private void exportDocuments() throws DbException, DataException, PcmpConnectionException, DateTimeException, ServiceException
   {
      DbConnection con = null;

      try
      {
         progress.log("Eksport dokumentow");

         this.logger.log(Level.FINE, "Rozpoczeto eksport dokumentow fiskalnych, LastDokid = " + config.getLastDocId());
         List numery = new ArrayList();

         // In multi-shop mode the shop numbers narrow the document search; in single-shop mode the
         // list stays empty.
         if (config.isMultiShop())
         {
            for (Shop shop : (List<Shop>) shops)
            {
               numery.add(String.valueOf(shop.getNumber()));
            }
         }

         int noOfReceipts = 0;
         int noOfInvoices = 0;

         int noOfRules = 0;

         con = config.getConnection();

         // Documents are fetched in batches until findDocumentIds returns an empty list, so each
         // pass depends on the statuses written below changing what the next search returns.
         while (true)
         {
            List ids = CashDeskState.findDocumentIds(this.firstStartDocId, numery, con, false);
            if (ids.size() == 0)
            {
               break;
            }
            for (Integer id : (List<Integer>) ids)
            {
               int docId = id.intValue();

               DataNode node = CashDeskState.load(docId, con, false);
               CashDeskState doc = new CashDeskState(node);

               int registerNumber = DataReader.getInt(node, "NumerKasy");
               int magId = DataReader.getInteger(node, "magId").intValue();

               // The status text starts with one digit, followed by a history of timestamps. For
               // example, "1;<timestamp>" gives status 1 and code ";<timestamp>". A missing status
               // gives status -1 and an empty code.
               String statusWysylki = node.getString("mplatformStatusWysylki");
               String code = "";
               int status = -1;
               if (statusWysylki != null)
               {
                  status = Integer.valueOf(statusWysylki.substring(0, 1));
                  code = statusWysylki.substring(1);
               }

               // magId is matched against shop numbers; a document whose shop is not found is
               // skipped and keeps its status.
               Shop shop = findShop(magId);

               if (shop == null)
               {
                  this.logger.log(Level.WARNING, "Nie znaleziono Id sklepu dla kasy:" + registerNumber + " dokument:" + doc.getDocId());
                  continue;
               }

               int dokIdWysylkaFiskalna = doc.getDocId();
               String nazwisko = DataReader.getText(node, "Nazwisko");
               String nipKlienta = DataReader.getText(node, "nipKlienta");
               String nrRaportuDobowego = DataReader.getText(node, "nrRaportuDobowego");
               // An empty daily report number is sent as 0.
               if (nrRaportuDobowego.length() == 0)
               {
                  nrRaportuDobowego = "0";
               }

               ChangeDate receiptDate = null;

               // The transaction time is used when present. Without it, type 33 uses the document
               // date and type 21 uses its date moved forward by getRef days; other types send a
               // null date.
               String dataCzasTransakcji = node.getString("dataCzasTransakcji");
               if (dataCzasTransakcji != null)
               {
                  receiptDate = DateTimeFactory.parse("yyyyMMddHHmmss", node.getString("dataCzasTransakcji"));
               }
               else
               {
                  // typ 33 - faktura VAT
                  if (doc.getType() == 33)
                  {
                     receiptDate = doc.getDates().getDate();
                  }
                  else
                  {
                     if (doc.getType() == 21)
                     {
                        receiptDate = doc.getDates().getDate().plusDays(doc.getRef());
                     }
                  }
               }

               String documentNumber = String.valueOf(doc.getNumber());
               int receiptNumber = doc.getNumber();
               // An invoice is reported through its linked WZ document: the WZ id is used to read
               // the rules, the invoice NIP field replaces the customer NIP, the number gets an F
               // suffix, and the document id serves as the receipt number. An invoice without a WZ
               // link is skipped.
               if (doc.getType() == 33)
               {
                  dokIdWysylkaFiskalna = DataReader.getRef(node, "dokIdWz").getValue();
                  if (dokIdWysylkaFiskalna == 0)
                  {
                     this.logger.log(Level.WARNING, "Nie znaleziono powiazania dokumentu faktury VAT(" + doc.getDocId() + " " + doc.getDocNumber() + ") z dokumentem WZ. Dokument nie zostanie wyslany ");
                     continue;
                  }
                  nipKlienta = DataReader.getText(node, "nipKlientaNaFakturze");
                  documentNumber = doc.getDocNumber() + "F";
                  receiptNumber = doc.getDocId();
               }

               String kodWaluty = "PLN";
               DecimalValue kurs = DecimalValues.ZERO;
               // Defaults to PLN with a zero rate; a document with currencies takes the code and
               // totalWalDokKwota from its currency row.
               if (DataReader.getInt(node, "ileWalut") > 0)
               {
                  DataNode nowal = DocumentCurrency.load(con, doc.getDocId().intValue());
                  kodWaluty = nowal.getString("kodWaluty");
                  kurs = DecimalValues.of(nowal.getDecimal("totalWalDokKwota"));
               }

               ReceiptRequest request = new ReceiptRequest(doc, shop.getRadId(registerNumber), nazwisko, nipKlienta, nrRaportuDobowego, kodWaluty, kurs, receiptDate, documentNumber, receiptNumber);

               List regul = new ArrayList();
               HashMap regulaStr2 = new HashMap();
               // Rules are read for documents that report some, and always for invoices, whose
               // rules sit on the WZ document; hasRegula becomes true if any row is found.
               boolean hasRegula = DataReader.getInt(node, "ileRegul") > 0;
               if (hasRegula || (doc.getType() == 33))
               {
                  Cursor cursRegul = DocumentRules.load(dokIdWysylkaFiskalna, con, false);
                  while (cursRegul.hasNext())
                  {
                     DataNode noRegul = cursRegul.next();
                     String str = noRegul.getString("Str2");
                     // Maps each rule id to its Str2 text, which tags the item lines below.
                     regulaStr2.put(DataReader.getRef(noRegul, "regulaId").getValue(), str);
                     regul.add(noRegul);
                     hasRegula = true;
                  }
                  cursRegul.close();
               }

               // Status 1 means the receipt was already sent and only the rule usage is pending,
               // so the receipt is not sent a second time.
               if (status != 1)
               {
                  List regulIds = new ArrayList();
                  for (Map.Entry entry : (Set<Map.Entry>) regulaStr2.entrySet())
                  {
                     regulIds.add(String.valueOf(entry.getKey()));
                  }

                  HashMap regulaRef = new HashMap();
                  if (regulIds.size() > 0)
                  {
                     // Maps item line numbers (Kolejnosc) to the rule applied on that line,
                     // limited to the rules of this document.
                     regulaRef = RuleRef.loadByDocument(dokIdWysylkaFiskalna, regulIds, con, false);
                  }

                  // Items are read from the document itself, even for invoices. Each line gets the
                  // Str2 of its rule or "0", and lp numbers the lines from 1.
                  Cursor cursItems = DocumentItems.load(con, doc.getDocId().intValue());
                  int lp = 1;
                  while (cursItems.hasNext())
                  {
                     DataNode nodeItem = cursItems.next();
                     int nrLinii = nodeItem.getInteger("Kolejnosc");

                     String str = "0";
                     if (regulaRef.containsKey(nrLinii))
                     {
                        str = (String) regulaStr2.get(((RuleRef) regulaRef.get(nrLinii)).getRegulaId());
                     }

                     request.addItem(new ReceiptItem(lp++, nodeItem, kodWaluty, request.getReceiptNumber(), receiptDate, str));
                  }
                  cursItems.close();

                  this.progress.log("Eksport dokumentu: " + doc.getDocNumber() + " dokId = " + doc.getDocId(), Level.FINE);
                  this.serviceClient.sendReceipt(request);

                  // After a successful send, the status becomes "1" plus the old code and a new
                  // timestamp, for example "1;<timestamp>" on the first send. The last argument is
                  // true only when the document had no status yet. If the usage step then fails,
                  // the next pass sees status 1 and skips the receipt.
                  code = code + this.buildTimestampSuffix();
                  this.config.saveDocumentStatus(con, doc.getDocId().intValue(), "1" + code, statusWysylki == null);
                  if (doc.getType() == 33)
                  {
                     noOfInvoices++;
                  }
                  else
                  {
                     noOfReceipts++;
                  }

                  this.progress.setCounts(noOfReceipts, noOfInvoices);
               }

               if (hasRegula)
               {
                  // Usage is reported with the register id, receipt number and date of the receipt
                  // request, one entry per rule row with its Str2 and Opcja.
                  PromoUsageRequest usageRequest = new PromoUsageRequest(shop.getRadId(registerNumber), request.getReceiptNumber(), request.getDate());
                  for (DataNode regulaNode : (ArrayList<DataNode>) regul)
                  {
                     usageRequest.addUsage(regulaNode.getString("Str2"), regulaNode.getInteger("Opcja").intValue());
                  }

                  progress.log("Eksport użycia reguł dla: " + doc.getDocNumber() + " dokId = " + doc.getDocId());
                  logger.log(Level.FINE, "Eksport uzycia regul dla: " + doc.getDocNumber() + " dokId = " + doc.getDocId());
                  serviceClient.sendPromoUsage(usageRequest);

                  // Status 0 with one more timestamp appended closes the document, whether or not
                  // it had rules; a first-time receipt with rules ends as
                  // "0;<timestamp>;<timestamp>".
                  String str = code + this.buildTimestampSuffix();
                  this.config.saveDocumentStatus(con, doc.getDocId().intValue(), "0" + str, false);

                  noOfRules++;
                  this.progress.setRuleUsageCount(noOfRules);
               }
               else
               {
                  String str = code + this.buildTimestampSuffix();
                  this.config.saveDocumentStatus(con, doc.getDocId().intValue(), "0" + str, false);
               }

               progress.nextStep();
            }
         }
         this.logger.log(Level.FINE, "Zakończono eksport dokumentow fiskalnych - wyeksportowano paragonow: " + noOfReceipts + " faktur VAT: " + noOfInvoices);
      }
      finally
      {
         if (con != null)
         {
            con.close();
         }
      }
   }

   /**
    * Produces ";" followed by the current time as yyyyMMddHHmmss, the 15-character segment
    * appended to document statuses.
    */
   private String buildTimestampSuffix()
   {
      return ";" + DateTimeFactory.now().format("yyyyMMddHHmmss");
   }

   /**
    * In single-shop mode every document belongs to the first shop. In multi-shop mode it returns
    * the shop whose number equals the given value, or null.
    */
   private Shop findShop(int numer)
   {
      if (!this.config.isMultiShop())
      {
         return (Shop) this.shops.get(0);
      }

      for (Shop shop : (List<Shop>) this.shops)
      {
         if (numer == shop.getNumber())
         {
            return shop;
         }
      }

      return null;
   }

   /**
    * Builds a diagnostics report with a document count per register and sends it along with the
    * program version and the PCMP id. Single-shop mode puts all registers under one unit named
    * after the device, inside one shop named by the device address. Multi-shop mode builds one
    * shop per shop with a central id, each with a unit named by that central id.
    */
   private void sendDiagnostics() throws PcmpConnectionException, ServiceException
   {
      progress.log("Przygotowanie danych diagnostycznych", Level.INFO);

      List diagnosticsShops = new ArrayList();

      if (!config.isMultiShop())
      {
         List diagnosticsCounters = new ArrayList();
         for (Shop shop : (List<Shop>) shops)
         {
            for (ShopItem item : (ArrayList<ShopItem>) shop.getItems())
            {
               String name = shop.getRadId(item.getRegisterNumber());

               int value = config.countRegisterDocuments(item.getRegisterId());

               diagnosticsCounters.add(new DiagnosticsCounter(name, String.valueOf(value)));
            }
         }

         ArrayList diagnosticsUnits = new ArrayList();
         String deviceName = config.getDeviceName();
         diagnosticsUnits.add(new DiagnosticsUnit(deviceName, diagnosticsCounters));

         String address = config.getDeviceAddress();
         diagnosticsShops.add(new DiagnosticsShop(address, diagnosticsUnits));
      }
      else
      {
         for (Shop shop : (List<Shop>) shops)
         {
            if (shop.getCentralId().equals(""))
            {
               continue;
            }

            List diagnosticsCounters = new ArrayList();
            for (ShopItem item : (ArrayList<ShopItem>) shop.getItems())
            {
               String name = shop.getRadId(item.getRegisterNumber());

               int value = config.countRegisterDocuments(item.getRegisterId());

               diagnosticsCounters.add(new DiagnosticsCounter(name, String.valueOf(value)));
            }
            ArrayList diagnosticsUnits = new ArrayList();
            diagnosticsUnits.add(new DiagnosticsUnit(shop.getCentralId(), diagnosticsCounters));
            String shopName = config.getShopName(shop.getKey());
            diagnosticsShops.add(new DiagnosticsShop(shopName, diagnosticsUnits));
         }
      }
      String pcmpId = config.getPcmpId();
      // The first three version parts are joined with dots and the fourth is sent as the build;
      // parts {7, 2, 0, 15} give "7.2.0" and "15".
      int[] version = Application.currentVersion().getParts();

      String versionText = String.valueOf(version[0]) + "." + String.valueOf(version[1]) + "." + String.valueOf(version[2]);
      String build = String.valueOf(version[3]);

      DiagnosticsRequest request = new DiagnosticsRequest(versionText, build, DateTimeFactory.now(), pcmpId, diagnosticsShops);
      progress.log("Wysyłanie danych diagnostycznych");
      logger.log(Level.INFO, "Wysylanie danych diagnostycznych");
      serviceClient.sendDiagnostics(request);
      progress.log("Wysłano dane diagnostyczne");
      logger.log(Level.INFO, "Wyslano dane diagnostyczne");
   }

   /**
    * Aktualizacja wersji programu M/platform
    *
    * @param eventId - uchwyt eventu aktualizacji wersji
    *
    * @throws VersionCheckException
    * @throws IOException
    * @throws PcmpConnectionException
    * @throws ServiceException
    */
   private void upgradeFirmware(String eventId) throws VersionCheckException, IOException, PcmpConnectionException, ServiceException
   {
      progress.log("Pobieranie aktualizacji oprogramowania", Level.INFO);
      ApiResponse response = this.serviceClient.fetchFirmware(config.getPcmpId());
      // The firmware arrives Base64-encoded in firmware_bin and is decoded to the raw jar bytes.
      String base64 = response.data.getString("firmware_bin");
      byte[] upgradeBody = Base64.getDecoder().decode(base64);

      String workDir = Application.instance().getSettings().getWorkDir();

      // Files go to an upgradesklep folder directly under the work directory; mkdir creates only
      // that last folder.
      String katalog = workDir + "upgradesklep" + System.getProperty("file.separator");
      File folder = new File(katalog);
      if (!folder.exists())
      {
         folder.mkdir();
         progress.log("Utworzenie katalogu " + katalog, Level.INFO);
      }

      String nazwaPliku = katalog + "pcmplatform.jar";

      // FileOutputStream replaces any existing pcmplatform.jar.
      try (FileOutputStream outStream = new FileOutputStream(nazwaPliku))
      {
         progress.log("Zapis pobranego pliku", Level.INFO);
         outStream.write(upgradeBody);
      }

      // The version is read from the jar that was just written, so the stream must be closed
      // before this call.
      int[] versionParts = DynaVerCheck.readVersion("file", nazwaPliku);

      AppVersion newVersion = AppVersionFactory.create(versionParts[0], versionParts[1], versionParts[2], versionParts[3]);

      ArrayList eventIds = new ArrayList();
      eventIds.add(eventId);
      logger.log(Level.INFO, "Wyslanie potwierdzenia wykorzystania eventu ");
      // The event is confirmed before the versions are compared and before any shutdown, so it is
      // confirmed even when the same version arrives.
      serviceClient.confirmPcmpEvents(eventIds);

      // Any different version, older or newer, takes the shutdown path, where upgrade.tmp records
      // the jar path; the same version deletes upgrade.tmp instead.
      if (newVersion.compareTo(Application.currentVersion()) != 0)
      {
         logger.log(Level.INFO, "Zapisano nowa wersje pcmplatform: " + newVersion.toText() + ". Plik zapisany: " + nazwaPliku);

         File plikTMP = new File(workDir + "upgrade.tmp");
         logger.log(Level.INFO, "Zapis pliku upgrade.tmp");
         try (FileOutputStream plikTMPStream = new FileOutputStream(plikTMP))
         {
            // getBytes encodes the path with the platform default charset.
            plikTMPStream.write(nazwaPliku.getBytes());
         }

         logger.log(Level.INFO, "Zakonczenie dzialania programu pcmplatform  ");
         Application.instance().getLifecycle().shutdown();
      }
      else
      {
         logger.log(Level.INFO, "Zapisano taka sama wersje pcmplatform: " + newVersion.toText() + ". Plik zapisany: " + nazwaPliku);
         logger.log(Level.INFO, "Kasowanie pliku upgrade.tmp");
         new File(workDir + "upgrade.tmp").delete();
      }

   }

   /**
    * Wczytuje dane promocji z serwisu M/platform
    * i wpisuje je do bazy PC-Market.
    *
    * @param shop - obiekt klasy Shop tabelaryczna konfiguracja sklepu
    *               i kas
    * @param importedRuleIds zbior identyfikatorow zaimportowanych regul
    * @param devEventId identyfikator eventu do potwierdzenia lub null
    *
    * @throws DbException blad dostepu do bazy danych
    * @throws DbBeginException blad rozpoczecia transakcji
    * @throws DbCommitException blad komitowania transakcji
    * @throws DataException wystapil blad sterownika bazy
    * @throws PcmpConnectionException blad polaczenia z serwisem M/platform
    * @throws ServiceException blad podczas importu promocji
    */
   public void importPromotions(Shop shop, HashSet importedRuleIds, String devEventId)
      throws DbException, DbBeginException, DbCommitException, DataException, PcmpConnectionException, ServiceException
   {
      DbConnection con = null;
      // Works in passes over the received promotions. First it classifies each one as unchanged,
      // update or insert. Then it applies updates and inserts in one transaction per rule, and
      // deactivates the rules that were not kept. Afterwards it reports unknown EAN codes, stores
      // the print description if it changed, and confirms the event last, so a failure at any
      // earlier step leaves the event unconfirmed.
      boolean multiShop = config.isMultiShop();
      try
      {
         con = config.getConnection();

         int shopId = 0;

         String name = "";
         if (multiShop)
         {
            // Only multi-shop mode resolves a shop id; single-shop mode uses shop id 0 for cached
            // links and descriptions.
            shopId = ShopIdMapper.instance().resolveId(shop.getKey());
            name = " dla sklepu: " + shop.getName();
         }

         PromoRequest request = new PromoRequest(shop.getDeviceId());

         progress.log("Wysyłanie pakietu: getPromos");
         this.logger.log(Level.FINE, "Wysylanie pakietu: getPromos");
         ApiResponse response = this.serviceClient.fetchPromos(request);
         progress.log("Odebranie pakietu: getPromos");
         this.logger.log(Level.FINE, "Odebranie pakietu: getPromos");

         PromoList promos = new PromoList(response.data);
         progress.log("Zapis reguł do bazy" + name);
         logger.log(Level.FINE, "Zapis regul do bazy" + name);

         // allCodes gathers every EAN for the unknown-code check. remainingKeys gathers the
         // identifiers kept for this shop; everything outside it is deactivated at the end.
         HashSet allCodes = new HashSet();

         HashSet remainingKeys = new HashSet();

         List updates = new ArrayList();
         List inserts = new ArrayList();

         for (Promotion promo : (List<Promotion>) promos.getPromotions())
         {

            // external identifier, uchwyt M/platform
            String identyfikatorMplatform = promo.getPromotionId();

            // Jesli nazwa nie jest wysylana z serwisu M/platform, to w PC-Market nadawana jest nazwa reguly:
            String nazwaReguly = "Regula serwisu M/platform";
            if (promo.getPromotionName() != null)
            {
               nazwaReguly = promo.getPromotionName();
            }

            // generuje ostrzezenie o nie obslugiwanym typie reguly
            // i pomija regule
            if (promo.getTypeCode() == -1)
            {
               // Promotions skipped here are never added to remainingKeys, but they still get a
               // row in the validation response.
               String tekst = "Nie obslugiwany typ reguly - identyfikator M/platform: " + identyfikatorMplatform;
               if (promo.getPromotionName() != null)
               {
                  tekst += nazwaReguly + " ";
               }
               tekst += "Regula nie zostanie zapisana do bazy PC-Market";
               logger.log(Level.WARNING, tekst);
               continue;
            }

            // The rule is taken from the cache if present, otherwise searched in the database. An
            // identifier found in neither leaves ruleId null and a fresh Rule to insert.
            Rule rule = null;
            Integer ruleId = null;
            Rule optimaRule = new Rule();
            if (ruleCache.containsRule(identyfikatorMplatform))
            {
               optimaRule = ruleCache.getRule(identyfikatorMplatform).getRule();
               ruleId = optimaRule.getId();
            }
            else
            {
               rule = Rule.findByIdentifier(con, identyfikatorMplatform, config.getSystemCode(), false);
               if (rule != null)
               {
                  ruleId = rule.getId();
                  optimaRule = rule;
               }
            }

            List ruleParam = new ArrayList();
            List ruleCode = new ArrayList();

            optimaRule.setName(nazwaReguly);
            optimaRule.setType(promo.getTypeCode());
            // Service dates are seconds since the epoch, multiplied by 1000 to get milliseconds; a
            // value of 60 becomes 60000.
            optimaRule.setDateFrom(DateTimeFactory.ofMillis(Long.valueOf(promo.getDateFrom()) * 1000));
            optimaRule.setDateTo(DateTimeFactory.ofMillis(Long.valueOf(promo.getDateTo()) * 1000));
            optimaRule.setIdentifier(identyfikatorMplatform);
            optimaRule.setScope(0);
            optimaRule.setActive(1);

            // A limit of 0 or 999 leaves the priority as it was; any other value becomes the
            // priority.
            if (promo.getLimit() != 0 && promo.getLimit() != 999)
            {
               optimaRule.setPriority(promo.getLimit());
            }

            // Parameter 51 takes the position description and 52 the advertisement text, each only
            // when it is non-empty.
            if (promo.getPositionDescription().length() > 0) // wiersz
            {
               ruleParam.add(new RuleParam(ruleId, 51, null, promo.getPositionDescription()));
            }
            if (promo.getAdvertisement().length() > 0) // nazwa
            {
               ruleParam.add(new RuleParam(ruleId, 52, null, promo.getAdvertisement()));
            }

            for (EanDiscount ean : (ArrayList<EanDiscount>) promo.getEans())
            {
               // Flag 1 marks a discounted EAN and 0 any other; the code row also keeps the amount
               // needed for the discount and the discount itself.
               int flaga = 0;
               if (ean.isDiscounted())
               {
                  flaga = 1;
               }
               ruleCode.add(new RuleCode(ruleId, ean.getEan(), flaga, ean.getAmountForDiscount(), ean.getDiscount(), null));
            }

            if (!multiShop)
            {
               // Single-shop mode adds parameter 90 with value 2 to every rule; multi-shop mode
               // records RuleShop links instead.
               ruleParam.add(new RuleParam(ruleId, 90, Integer.valueOf(2), null));
            }

            RuleBundle newBundle = new RuleBundle(optimaRule, ruleParam, ruleCode);
            for (RuleCode item : (List<RuleCode>) newBundle.getCodes())
            {
               allCodes.add(item.getCode());
            }

            // A null id means the identifier is new to the database, so the bundle is inserted
            // after all updates.
            if (ruleId == null)
            {
               inserts.add(newBundle);
            }
            else
            {
               if (ruleCache.containsRule(identyfikatorMplatform))
               {
                  // With overwrite set, every known rule is queued for update. Otherwise a rule is
                  // skipped when the new bundle equals the cached one by isSameAs and, in
                  // multi-shop mode, the cached link to this shop exists.
                  if (overwrite == false)
                  {
                     RuleBundle dbBundle = ruleCache.getRule(identyfikatorMplatform);
                     boolean existsShopRule = true;
                     if (multiShop)
                     {
                        Integer regulaId = dbBundle.getRule().getId();
                        existsShopRule = ruleCache.hasShopRule(shopId, regulaId);
                     }

                     // Skipped rules are still marked as kept and imported, so the deactivation
                     // step leaves them alone and the progress total includes them.
                     if ((newBundle.isSameAs(dbBundle) && existsShopRule))
                     {
                        remainingKeys.add(identyfikatorMplatform);

                        importedRuleIds.add(identyfikatorMplatform);
                        continue;
                     }
                  }

                  updates.add(newBundle);
               }
               else
               {
                  updates.add(newBundle);
               }
            }
         }

         for (RuleBundle newBundle : (List<RuleBundle>) updates)
         {
            String identyfikatorMplatform = newBundle.getKey();
            // For cached rules only the parts that differ are rewritten: codes when codesMatch
            // fails, params when paramsMatch fails, and the shop link when it is missing.
            if (ruleCache.containsRule(identyfikatorMplatform))
            {
               RuleBundle dbBundle = ruleCache.getRule(identyfikatorMplatform);

               con.begin();

               newBundle.getRule().setChangeDate(DateTimeFactory.now());

               if (!newBundle.codesMatch(dbBundle))
               {
                  RuleCode.deleteByRuleId(con, newBundle.getRule().getId().intValue(), false);
                  for (RuleCode ruleCode : (List<RuleCode>) newBundle.getCodes())
                  {
                     ruleCode.save(false, con, false);
                  }
               }

               // With overwrite set, the product of every code is checked, even when the codes
               // were not rewritten.
               if (overwrite == true)
               {
                  for (RuleCode ruleCode : (List<RuleCode>) newBundle.getCodes())
                  {
                     updateClosedPrice(con, ruleCode, newBundle.getRule());
                  }
               }

               if (!newBundle.paramsMatch(dbBundle))
               {
                  RuleParam.deleteByRuleId(con, newBundle.getRule().getId().intValue(), false);
                  for (RuleParam ruleParam : (List<RuleParam>) newBundle.getParams())
                  {
                     // Each param is tied to the stored rule's id before saving.
                     ruleParam.setRuleId(newBundle.getRule().getId());
                     ruleParam.save(false, con, false);
                  }
               }
               String nSklep = "";
               if (multiShop)
               {
                  Integer regulaId = newBundle.getRule().getId();
                  if (!ruleCache.hasShopRule(shopId, regulaId))
                  {
                     RuleShop ruleShop = new RuleShop();
                     ruleShop.setRuleId(newBundle.getRule().getId());
                     ruleShop.setShopId(Integer.valueOf(shopId));
                     ruleShop.setActive(1);
                     ruleShop.setChangeDate(DateTimeFactory.now());
                     ruleShop.save(true, con, false);
                     nSklep = " (dodanie wpisu w tabeli RegulaSklep dla sklepId = " + shopId + ")";
                  }
               }
               logger.log(Level.FINE, "Aktualizacja reguly - regulaId = " + newBundle.getRule().getId() + ", identyfikator M/platform = " + newBundle.getRule().getExternalId() + nSklep);
               // The rule row itself is always updated, with the change date set above.
               newBundle.getRule().update(con, false);

               con.commit();
            }
            else
            {
               // A rule found in the database but not in the cache is rewritten in full: all its
               // codes and params are deleted and saved again, and in multi-shop mode a shop link
               // is saved without checking the cache.
               con.begin();

               newBundle.getRule().setChangeDate(DateTimeFactory.now());

               RuleCode.deleteByRuleId(con, newBundle.getRule().getId().intValue(), false);
               for (RuleCode ruleCode : (List<RuleCode>) newBundle.getCodes())
               {
                  ruleCode.save(false, con, false);

                  if (overwrite == true)
                  {
                     updateClosedPrice(con, ruleCode, newBundle.getRule());
                  }
               }

               RuleParam.deleteByRuleId(con, newBundle.getRule().getId().intValue(), false);
               for (RuleParam ruleParam : (List<RuleParam>) newBundle.getParams())
               {
                  ruleParam.save(false, con, false);
               }

               String nSklep = "";
               if (multiShop)
               {
                  RuleShop ruleShop = new RuleShop();
                  ruleShop.setRuleId(newBundle.getRule().getId());
                  ruleShop.setShopId(Integer.valueOf(shopId));
                  ruleShop.setActive(1);
                  ruleShop.setChangeDate(DateTimeFactory.now());
                  ruleShop.save(true, con, false);
                  nSklep = " (dodanie wpisu w tabeli RegulaSklep dla sklepId = " + shopId + ")";
               }
               logger.log(Level.FINE, "Aktualizacja reguly - regulaId = " + newBundle.getRule().getId() + ", identyfikator M/platform = "
                  + newBundle.getRule().getExternalId() + nSklep);
               newBundle.getRule().update(con, false);

               con.commit();

            }

            // After commit the cache holds the new bundle, so the next import compares against
            // what was just written.
            remainingKeys.add(identyfikatorMplatform);
            importedRuleIds.add(identyfikatorMplatform);

            ruleCache.putRule(identyfikatorMplatform, newBundle);
            if (multiShop)
            {
               ruleCache.addShopRule(newBundle.getRule().getId().intValue(), shopId);
            }

            progress.setTotal(importedRuleIds.size());
         }

         // Each insert saves the rule first, because its codes and params take their rule id from
         // the rule after the save.
         for (RuleBundle newBundle : (List<RuleBundle>) inserts)
         {
            logger.log(Level.FINE, "Zapis nowej reguly - identyfikator M/platform = " + newBundle.getRule().getExternalId());
            con.begin();

            newBundle.getRule().setChangeDate(DateTimeFactory.now());
            newBundle.getRule().save(false, con, false);

            String identyfikatorMplatform = newBundle.getKey();

            for (RuleCode ruleCode : (List<RuleCode>) newBundle.getCodes())
            {
               ruleCode.setRuleId(newBundle.getRule().getId());
               ruleCode.save(false, con, false);

            }

            if (overwrite == true)
            {
               for (RuleCode ruleCode : (List<RuleCode>) newBundle.getCodes())
               {
                  updateClosedPrice(con, ruleCode, newBundle.getRule());
               }
            }

            for (RuleParam ruleParam : (List<RuleParam>) newBundle.getParams())
            {
               ruleParam.setRuleId(newBundle.getRule().getId());
               ruleParam.save(false, con, false);
            }

            if (multiShop)
            {
               RuleShop ruleShop = new RuleShop();
               ruleShop.setRuleId(newBundle.getRule().getId());
               ruleShop.setShopId(Integer.valueOf(shopId));
               ruleShop.setActive(1);
               ruleShop.setChangeDate(DateTimeFactory.now());
               ruleShop.save(true, con, false);
            }

            con.commit();

            // The cache is updated only after the commit succeeds.
            ruleCache.putRule(identyfikatorMplatform, newBundle);
            if (multiShop)
            {
               ruleCache.addShopRule(newBundle.getRule().getId().intValue(), shopId);
            }

            remainingKeys.add(identyfikatorMplatform);
            importedRuleIds.add(identyfikatorMplatform);

            progress.setTotal(importedRuleIds.size());
         }

         // Rule.findExcept receives remainingKeys. In single-shop mode each returned rule is
         // deactivated with a deactivation time. In multi-shop mode only this shop's link is
         // switched off, the rule's change date is updated and the cached link is dropped; rules
         // without a link to this shop are left alone.
         List toDelete = Rule.findExcept(con, remainingKeys);
         if (toDelete.size() > 0)
         {
            con.begin();

            if (multiShop == false)
            {
               for (Rule item : (List<Rule>) toDelete)
               {
                  logger.log(Level.FINE, "Deaktywacja reguly - regulaId = " + item.getId());
                  item.setActive(0);
                  item.setDeactivatedAt(DateTimeFactory.now());

                  item.setChangeDate(DateTimeFactory.now());
                  item.update(con, false);
               }
            }
            else
            {
               for (Rule item : (List<Rule>) toDelete)
               {
                  RuleShop ruleShop = RuleShop.find(item.getId().intValue(), shopId, con, false);
                  if (ruleShop == null)
                  {
                     continue;
                  }

                  logger.log(Level.FINE, "Deaktywacja reguly na sklepie - regulaId = " + item.getId() + " sklepId =" + shopId);
                  ruleShop.setActive(0);
                  ruleShop.setChangeDate(DateTimeFactory.now());
                  ruleShop.save(true, con, false);

                  item.setChangeDate(DateTimeFactory.now());
                  item.update(con, false);

                  ruleCache.removeShopRule(shopId, item.getId().intValue());
               }
            }
            con.commit();
         }

         // Product.findUnknownCodes checks the EAN codes of all received promotions, and each
         // unknown code is flagged in its promotion's row with the error NoEanInDb.
         Set unknownCodes = Product.findUnknownCodes(con, allCodes, false);

         PromoResponse promoResponse = new PromoResponse(shop.getDeviceId());
         for (Promotion promo : (List<Promotion>) promos.getPromotions())
         {
            String identyfikatorMplatform = promo.getPromotionId();
            int totalOffers = promo.getEans().size();
            // Each row carries the promotion id and the number of its EANs as the total offer
            // count.
            PromoResponseRow row = new PromoResponseRow(String.valueOf(identyfikatorMplatform), totalOffers);

            for (EanDiscount ean : (ArrayList<EanDiscount>) promo.getEans())
            {
               String code = ean.getEan();
               if (unknownCodes.contains(code))
               {
                  row.addError(new ValidationError(ean.getEan(), DecimalValues.ZERO, 1, "NoEanInDb"));
               }
            }

            promoResponse.addRow(row);
         }

         String savedDescription = ruleCache.getShopDescription(shopId);
         String newDescription = promos.getDescription();

         // The description is rewritten only when it differs from the cached text or none is
         // cached. The Zmiana parameter records the write time, the old Opis_ lines are deleted,
         // and TextSplitter splits the text with width 255 into lines that loadRules reads back.
         if (savedDescription == null || !savedDescription.equals(newDescription))
         {
            con.begin();
            ShopParam sParam = new ShopParam();
            sParam.setType(Integer.valueOf(1120));
            sParam.setShopId(Integer.valueOf(shopId));
            sParam.setName("Zmiana");
            sParam.setValue(DateTimeFactory.now().format("yyyy-MM-dd HH:mm:ss.SSS"));
            sParam.save(true, con, false);

            ShopParam.deletePrefix(con, 1120, shopId, "Opis_", false);
            String[] textLines = pl.com.galnolix.pos72db.TextSplitter.split(newDescription, 255);
            for (int i = 0; i < textLines.length; i++)
            {
               // The three-digit padding matches the last three characters that loadRules parses;
               // for i = 7 the name is Opis_007.
               String nIndex = BarcodeUtil.padLeft(String.valueOf(i), 3, '0');
               sParam = new ShopParam();
               sParam.setType(Integer.valueOf(1120));
               sParam.setShopId(Integer.valueOf(shopId));
               sParam.setName("Opis_" + nIndex);
               sParam.setValue(textLines[i]);
               sParam.insert(con);
            }
            String shopText = "";
            if (shopId > 0)
            {
               shopText = " dla sklepId =" + shopId;
            }
            logger.log(Level.FINE, "Zapis regul przeznaczonych do wydruku " + shopText);

            con.commit();
            ruleCache.setShopDescription(shopId, newDescription);
         }
         // The validation response is sent on every import, whether or not the description
         // changed.
         serviceClient.sendPromoResponse(promoResponse);

         // The event is confirmed only after every step above succeeded; service imports pass null
         // and confirm nothing.
         if (devEventId != null)
         {
            ArrayList eventIds = new ArrayList();
            eventIds.add(devEventId);
            logger.log(Level.FINE, "Potwierdzenie wykonania eventu");
            serviceClient.confirmDeviceEvents(eventIds);
         }

      }
      finally
      {
         if (con != null)
         {
            con.close();
         }
      }
   }

   /**
    * Returns the failure recorded by run or serviceRuleImport, or null if neither recorded one.
    */
   public Exception getLastException()
   {
      return lastException;
   }

   /**
    * Unlocks the configuration on behalf of an outside caller; run unlocks it on its own when it
    * ends.
    */
   public void release()
   {
      this.config.unlock();
   }
}
