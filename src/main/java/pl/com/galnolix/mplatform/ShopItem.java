package pl.com.galnolix.mplatform;

/**
 * Kasa sklepu: registerId to KasaId w bazie, registerNumber to numer kasy.
 */
class ShopItem
{
   private final int registerId;
   private final int registerNumber;

   ShopItem(int registerId, int registerNumber)
   {
      this.registerId = registerId;
      this.registerNumber = registerNumber;
   }

   public int getRegisterId()
   {
      return registerId;
   }

   public int getRegisterNumber()
   {
      return registerNumber;
   }
}
