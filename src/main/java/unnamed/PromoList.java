/*
 * Builds the promotion list from a message: each entry of its "promotions" list is wrapped in a
 * Promotion, in message order, and its "description" text is kept.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Odpowiedz get_promos: promocje urzadzenia i tekst opisu do wydruku.
 */
public class PromoList {
   /**
    * The list is filled only in the constructor, and getPromotions hands out this same list, so a
    * caller's changes show here.
    */
   private final ArrayList promotions = new ArrayList();
   private final String description;

   public PromoList(Message message) {
      MessageList list = message.getList("promotions");
      for (int i = 0; i < list.size(); ++i) {
         this.promotions.add(new Promotion(list.get(i)));
      }
      this.description = message.getString("description");
   }

   public List getPromotions() {
      return this.promotions;
   }

   public String getDescription() {
      return this.description;
   }
}
