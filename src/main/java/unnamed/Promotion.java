/*
 * Builds a promotion from a Message, copying its fields and reducing the eans list so that each
 * pair of EAN and discounted flag appears once. For a duplicate, a price-reduction promotion keeps
 * the larger discount and any other type keeps the smaller. getTypeCode maps the two-letter type
 * onto the numeric code that makes that choice.
 */
package unnamed;

import java.util.ArrayList;

public class Promotion {
   private String promotionId;
   private long rowId;
   private String type;
   private String status;
   private String positionDescription;
   private String advertisement;
   private String dateFrom;
   private String dateTo;
   private int limit = 0;
   private String promotionName;
   ArrayList eans = new ArrayList();

   public Promotion(Message message) {
      this.promotionId = message.getString("promotionId");
      this.rowId = message.getLong("rowId");
      this.type = message.getString("type");
      this.status = message.getString("status");
      this.positionDescription = message.getString("positionDescription");
      this.advertisement = message.getString("advertisement");
      this.dateFrom = message.getString("dateFrom");
      this.dateTo = message.getString("dateTo");
      this.limit = message.getInt("limit");
      // promotionName stays null when the key is absent; the other keys are read unconditionally.
      if (message.has("promotionName")) {
         this.promotionName = message.getString("promotionName");
      }

      MessageList eanList = message.getList("eans");

      for(int i = 0; i < eanList.size(); ++i) {
         Message eanMessage = eanList.get(i);
         EanDiscount candidate = new EanDiscount(eanMessage);
         boolean found = false;

         // At most one existing entry can match, because each candidate either replaces its match
         // or is added only when none exists.
         for(int j = 0; j < this.eans.size(); ++j) {
            EanDiscount existing = (EanDiscount)this.eans.get(j);
            if (EanDiscount.isSameEan(candidate, existing)) {
               int comparison = candidate.getDiscount().compareTo(existing.getDiscount());
               // Example: discounts 5 then 8 for the same EAN keep 8 in a PR promotion and 5
               // otherwise. Equal discounts keep the entry seen first.
               if (this.isPriceReduction() && comparison > 0) {
                  this.eans.set(j, candidate);
               } else if (!this.isPriceReduction() && comparison < 0) {
                  this.eans.set(j, candidate);
               }

               found = true;
            }
         }

         if (!found) {
            this.eans.add(candidate);
         }
      }

   }

   /**
    * A type outside the five listed ones maps to -1, which isPriceReduction treats as not a price
    * reduction.
    */
   public int getTypeCode() {
      if (this.type.equals("ZW")) {
         return 5004;
      } else if (this.type.equals("WP")) {
         return 5003;
      } else if (this.type.equals("WC")) {
         return 5002;
      } else if (this.type.equals("PR")) {
         return 5001;
      } else {
         return this.type.equals("OO") ? 5000 : -1;
      }
   }

   public boolean isPriceReduction() {
      return this.getTypeCode() == 5001;
   }

   public String getPromotionId() {
      return this.promotionId;
   }

   public String getPositionDescription() {
      return this.positionDescription;
   }

   public String getAdvertisement() {
      return this.advertisement;
   }

   public int getLimit() {
      return this.limit;
   }

   public String getDateFrom() {
      return this.dateFrom;
   }

   public String getDateTo() {
      return this.dateTo;
   }

   /**
    * Returns the internal list itself, so changes made by the caller alter this promotion.
    */
   public ArrayList getEans() {
      return this.eans;
   }

   public String getPromotionName() {
      return this.promotionName;
   }
}
