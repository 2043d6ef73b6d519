/*
 * Wraps the config file loaded from path and reads the MPlatform section plus the shop sections
 * named in its Shops key. loadShops reloads the file, rebuilds the shop list and registers each
 * shop's Key and Id with ShopIdMapper. saveStores writes values back in the same section order, so
 * it depends on the store read by the last loadShops. Each database helper opens a connection from
 * the Database section and closes it in finally, except saveDocumentStatus, which uses the
 * caller's connection. A synchronized counter lets one thread lock and another unlock.
 */
package pl.com.galnolix.mplatform;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfigException;
import unnamed.ConfigLoader;
import unnamed.ConfigStore;
import unnamed.DbConnection;
import unnamed.DbQuery;
import unnamed.PcmParameter;
import unnamed.ShopIdMapper;
import unnamed.SystemParam;

/**
 * Ustawienia serwisu M/platform (sekcja MPlatform pliku konfiguracji, sklepy w sekcjach
 * wymienionych w kluczu Shops) i dostep do bazy PC-Market.
 */
public class PlatformConfig
{
   static final String SECTION = "MPlatform";

   private final String path;
   /**
    * Not final: loadShops replaces it with a fresh load, so a store obtained earlier from getStore
    * may be outdated.
    */
   private ConfigStore store;
   /**
    * Guarded by this object's monitor through the synchronized methods.
    */
   private int locks = 0;

   public PlatformConfig(String path)
   {
      this.path = path;
      this.store = ConfigLoader.load(path);
   }

   ConfigStore getStore()
   {
      return store;
   }

   /** Blokada edycji ustawien na czas pracy petli; licznik, bo zwalniana bywa z innego watku. */
   synchronized void lock()
   {
      locks++;
   }

   synchronized void unlock()
   {
      // Extra unlock calls are ignored, so the count never goes below zero.
      if (locks > 0)
      {
         locks--;
      }
   }

   public synchronized boolean isLocked()
   {
      return locks > 0;
   }

   /**
    * Czyta sklepy od nowa z pliku konfiguracji, tak by zmiany byly widoczne w kolejnym cyklu.
    */
   public List<Shop> loadShops(boolean withRegisters) throws SyncException
   {
      store = ConfigLoader.load(path);
      List<Shop> shops = new ArrayList<>();
      // Each Shops entry names a section; if the Shops key is missing there are no shops and the
      // exception below is thrown.
      for (String section : store.readStringArrayOrDefault(SECTION, "Shops", new String[0]))
      {
         ArrayList items = new ArrayList();
         if (withRegisters)
         {
            // Each register entry has the form "KasaId/number", e.g. " 12 / 3" gives ShopItem(12,
            // 3) after trimming; an entry without "/" throws ArrayIndexOutOfBoundsException, and
            // non-numbers throw NumberFormatException.
            for (String register : store.readStringArrayOrDefault(section, "Registers", new String[0]))
            {
               String[] ids = register.split("/");
               items.add(new ShopItem(Integer.parseInt(ids[0].trim()), Integer.parseInt(ids[1].trim())));
            }
         }
         String key = store.readStringOrDefault(section, "Key", "");
         // A missing Id registers the key with 0.
         ShopIdMapper.instance().register(key, store.readIntOrDefault(section, "Id", 0));
         shops.add(new Shop(store.readStringOrDefault(section, "Name", section), store.readIntOrDefault(section, "Number", 0),
            store.readStringOrDefault(section, "Mcuid", ""), store.readStringOrDefault(section, "DefaultRegister", "1"), key, items));
      }
      if (shops.isEmpty())
      {
         throw new SyncException("Brak konfiguracji sklepów M/platform");
      }
      return shops;
   }

   /**
    * Zapisuje id sklepu (Mcuid) i domyslny numer kasy sklepow wczytanych przez loadShops,
    * w kolejnosci sekcji z klucza Shops.
    */
   public void saveStores(List<? extends Store> stores) throws ConfigException
   {
      String[] sections = store.readStringArrayOrDefault(SECTION, "Shops", new String[0]);
      // Store i is paired with the i-th Shops section, so the list must follow that order; a list
      // longer than Shops throws ArrayIndexOutOfBoundsException.
      for (int i = 0; i < stores.size(); i++)
      {
         store.writeString(sections[i], "Mcuid", stores.get(i).getMcuid());
         store.writeString(sections[i], "DefaultRegister", stores.get(i).getDefaultRegisterNumber());
      }
   }

   boolean isMultiShop()
   {
      return store.readBooleanOrDefault(SECTION, "MultiShop", false);
   }

   DbConnection getConnection()
   {
      return DbConnection.open(store, "Database");
   }

   /** Typ reguly / 100; reguly z promocji M/platform maja typy 5000..5004. */
   int getSystemCode()
   {
      return store.readIntOrDefault(SECTION, "SystemCode", 50);
   }

   String getPcmpId()
   {
      return store.readStringOrDefault(SECTION, "PcmpId", "");
   }

   String getDeviceName()
   {
      return store.readStringOrDefault(SECTION, "DeviceName", "");
   }

   String getDeviceAddress()
   {
      return store.readStringOrDefault(SECTION, "DeviceAddress", "");
   }

   String getShopName(String shopKey)
   {
      for (String section : store.readStringArrayOrDefault(SECTION, "Shops", new String[0]))
      {
         if (store.readStringOrDefault(section, "Key", "").equals(shopKey))
         {
            return store.readStringOrDefault(section, "Name", section);
         }
      }
      // Returns empty text when no shop section has this key; if several sections share a key, the
      // first match wins.
      return "";
   }

   /**
    * Zapisuje stan ostatniej transmisji: czas i tresc bledu ("" gdy bez bledu).
    */
   void setStatus(String status)
   {
      DbConnection con = getConnection();
      try
      {
         // null is stored as an empty message, but only an empty status updates the last-update
         // time, so null clears the error without setting the time.
         saveParam(con, PcmParameter.mplatformLastErrorMsg, status == null ? "" : status);
         if (status != null && status.isEmpty())
         {
            saveParam(con, PcmParameter.mplatformLastUpdate, unnamed.DateTimeFactory.now().format("yyyy-MM-dd HH:mm:ss"));
         }
      }
      finally
      {
         con.close();
      }
   }

   private void saveParam(DbConnection con, PcmParameter parameter, String value)
   {
      SystemParam param = new SystemParam();
      param.setModule(parameter.getModule());
      param.setKey(parameter.getKey());
      param.setValue(value);
      param.save(true, con, true);
   }

   int getLastDocId()
   {
      DbConnection con = getConnection();
      try
      {
         // COALESCE gives 0 when DokMPlatform has no rows.
         return DbQuery.queryRow(con, "SELECT COALESCE(MAX(DokId), 0) AS ostatni FROM DokMPlatform", new ArrayList(), null, false).getInt("ostatni");
      }
      finally
      {
         con.close();
      }
   }

   /**
    * Stan wysylki dokumentu do M/platform: "1..." paragon wyslany, "0..." wszystko wyslane.
    */
   void saveDocumentStatus(DbConnection con, int docId, String status, boolean insert)
   {
      List params = new ArrayList();
      params.add(DbQuery.param("dDokId", docId));
      params.add(DbQuery.param("dStatus", status));
      // insert chooses between adding a row and updating an existing one, so the caller must know
      // whether the row already exists.
      String sql = insert
         ? "INSERT INTO DokMPlatform (DokId, StatusWysylki) VALUES (:dDokId, :dStatus)"
         : "UPDATE DokMPlatform SET StatusWysylki = :dStatus WHERE DokId = :dDokId";
      DbQuery.execute(con, sql, params, "", true);
   }

   /**
    * Licznik diagnostyczny kasy: liczba jej dokumentow w bazie.
    */
   int countRegisterDocuments(int registerId)
   {
      DbConnection con = getConnection();
      try
      {
         List params = new ArrayList();
         params.add(DbQuery.param("dKasaId", registerId));
         return DbQuery.queryRow(con, "SELECT COUNT(*) AS ile FROM DokKasa WHERE KasaId = :dKasaId", params, null, false).getInt("ile");
      }
      finally
      {
         con.close();
      }
   }
}
