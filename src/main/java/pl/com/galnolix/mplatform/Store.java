/*
 * Shop settings: name and number are fixed at construction, while mcuid and the default register
 * number can be changed; PlatformConfig.saveStores writes their current values back to the config.
 */
package pl.com.galnolix.mplatform;

/**
 * Sklep w konfiguracji serwisu M/platform: nazwa, numer (MagId), id sklepu w M/platform
 * i domyslny numer kasy.
 */
public class Store
{
   private String name;
   private int number;
   private String mcuid;
   private String defaultRegisterNumber;

   public Store(String name, int number, String mcuid, String defaultRegisterNumber)
   {
      this.name = name;
      this.number = number;
      this.mcuid = mcuid;
      this.defaultRegisterNumber = defaultRegisterNumber;
   }

   public String getName()
   {
      return name;
   }

   public int getNumber()
   {
      return number;
   }

   public String getMcuid()
   {
      return mcuid;
   }

   public void setMcuid(String mcuid)
   {
      this.mcuid = mcuid;
   }

   /**
    * Kept as text; Shop.getDeviceId parses it as an int, and loadShops defaults it to "1".
    */
   public String getDefaultRegisterNumber()
   {
      return defaultRegisterNumber;
   }

   public void setDefaultRegisterNumber(String defaultRegisterNumber)
   {
      this.defaultRegisterNumber = defaultRegisterNumber;
   }
}
