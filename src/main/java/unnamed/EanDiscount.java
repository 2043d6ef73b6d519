/*
 * Holds one EAN entry of a promotion, parsed from a Message with its amounts as decimal values.
 * isSameEan decides when two entries count as duplicates.
 */
package unnamed;

public class EanDiscount {
   private boolean discounted;
   private String ean;
   private DecimalValue amountForDiscount;
   private DecimalValue discount;

   public boolean isDiscounted() {
      return this.discounted;
   }

   public String getEan() {
      return this.ean;
   }

   public DecimalValue getAmountForDiscount() {
      return this.amountForDiscount;
   }

   public DecimalValue getDiscount() {
      return this.discount;
   }

   public EanDiscount(Message message) {
      this.discounted = message.getBool("isDiscounted");
      this.ean = message.getString("ean");
      this.amountForDiscount = DecimalValues.parse(message.getString("amountForDiscount"));
      this.discount = DecimalValues.parse(message.getString("discount"));
   }

   /**
    * Only the EAN and the discounted flag are compared, never the amounts, so Promotion can choose
    * between entries that differ only in discount.
    */
   static boolean isSameEan(EanDiscount first, EanDiscount second) {
      if (!first.ean.equals(second.ean)) {
         return false;
      } else if (first.discounted != second.discounted) {
         return false;
      } else {
         return true;
      }
   }
}
