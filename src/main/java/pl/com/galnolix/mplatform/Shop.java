package pl.com.galnolix.mplatform;

import java.util.ArrayList;

/**
 * Sklep petli M/platform: klucz sklepu i jego kasy. Id sklepu w M/platform to mcuid,
 * a radId kasy to mcuid i numer kasy.
 */
class Shop extends Store
{
   private final String key;
   private final ArrayList items;

   Shop(String name, int number, String mcuid, String defaultRegisterNumber, String key, ArrayList items)
   {
      super(name, number, mcuid, defaultRegisterNumber);
      this.key = key;
      this.items = items;
   }

   public String getCentralId()
   {
      return getMcuid();
   }

   public String getKey()
   {
      return key;
   }

   public ArrayList getItems()
   {
      return items;
   }

   public String getRadId(int registerNo)
   {
      return getMcuid() + "-" + registerNo;
   }

   public String getDeviceId()
   {
      return getRadId(Integer.parseInt(getDefaultRegisterNumber()));
   }
}
