/*
 * One promotion's reply line: its id, its offer count and the validation errors added to it.
 * toRecord writes these as promotionId, totalOffers and an errors list.
 */
package unnamed;

import java.util.ArrayList;

public class PromoResponseRow {
   private final String promotionId;
   private final int totalOffers;
   private final ArrayList errors = new ArrayList();

   public PromoResponseRow(String promotionId, int totalOffers) {
      this.promotionId = promotionId;
      this.totalOffers = totalOffers;
   }

   public void addError(ValidationError error) {
      this.errors.add(error);
   }

   /**
    * Called from PromoResponseRequest.toRecord; a row with no errors still gets the errors key,
    * holding an empty list.
    */
   Message toRecord() {
      ArrayList records = new ArrayList();
      for (Object error : this.errors) {
         records.add(((ValidationError) error).toRecord());
      }
      Message record = new Message();
      record.put("promotionId", this.promotionId);
      record.put("totalOffers", this.totalOffers);
      record.put("errors", records);
      return record;
   }
}
