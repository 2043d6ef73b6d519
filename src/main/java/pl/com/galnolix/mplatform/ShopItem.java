package pl.com.galnolix.mplatform;

/**
 * Kasa sklepu: number to KasaId w bazie, key to numer kasy.
 */
class ShopItem
{
   private final int number;
   private final int key;

   ShopItem(int number, int key)
   {
      this.number = number;
      this.key = key;
   }

   public int getNumber()
   {
      return number;
   }

   public int getKey()
   {
      return key;
   }
}
