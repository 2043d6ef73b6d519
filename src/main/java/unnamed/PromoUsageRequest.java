/*
 * Collects promotion usage counts for one receipt and serializes them into the body that
 * PosApiClient.sendPromoUsage posts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class PromoUsageRequest {
   private final String action = "POST";
   private final String serviceProvider = "MP";
   private final String requestName = "GzSendReceiptPromotionsUsage";
   private final String radId;
   private final String receiptNumber;
   private final String receiptDate;
   private final String receiptTime;
   private final ArrayList promotions = new ArrayList();

   public PromoUsageRequest(String radId, String receiptNumber, ChangeDate date) {
      this.radId = radId;
      this.receiptNumber = receiptNumber;
      // Date and time are formatted once here, so toRecord sends the values captured at
      // construction.
      this.receiptDate = date.format("yyyy.MM.dd");
      this.receiptTime = date.format("HH:mm:ss");
   }

   public void addUsage(String promotionId, int usageCounter) {
      // Entries keep insertion order; adding the same promotion twice gives two entries.
      this.promotions.add(new PromoUsageEntry(promotionId, usageCounter));
   }

   public Message toRecord() {
      ArrayList usages = new ArrayList();
      Iterator iterator = this.promotions.iterator();

      while(iterator.hasNext()) {
         PromoUsageEntry entry = (PromoUsageEntry)iterator.next();
         usages.add(entry.toRecord());
      }

      Message record = new Message();
      record.put("radId", this.radId);
      record.put("promotionsUsage", usages);
      record.put("receiptNumber", this.receiptNumber);
      record.put("receiptDate", this.receiptDate);
      record.put("receiptTime", this.receiptTime);
      // eventId is the literal text null, not a null value, and radId is sent a second time under
      // mcuid.
      record.put("eventId", "null");
      record.put("action", "POST");
      record.put("serviceProvider", "MP");
      record.put("requestName", "GzSendReceiptPromotionsUsage");
      record.put("mcuid", this.radId);
      return record;
   }
}
