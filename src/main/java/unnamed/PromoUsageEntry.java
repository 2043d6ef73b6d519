/*
 * Serializes one promotion's id and usage count into a Message for PromoUsageRequest, with the
 * count written as decimal text.
 */
package unnamed;

class PromoUsageEntry {
   private final String promotionId;
   private final int usageCounter;

   public PromoUsageEntry(String promotionId, int usageCounter) {
      this.promotionId = promotionId;
      this.usageCounter = usageCounter;
   }

   public Message toRecord() {
      Message record = new Message();
      record.put("promotionId", this.promotionId);
      record.put("usageCounter", String.valueOf(this.usageCounter));
      return record;
   }
}
