/*
 * Collects response rows for one device id and turns them into a message holding radId and a rows
 * list. Each row is converted by its own toRecord, in the order the rows were added.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Potwierdzenie zapisu promocji: dla kazdej promocji liczba ofert i bledy (np. nieznany EAN).
 */
public class PromoResponseRequest {
   private final String radId;
   /**
    * Holds PromoResponseRow objects; toRecord casts each entry, so an object of any other type
    * would fail there.
    */
   private final ArrayList rows = new ArrayList();

   public PromoResponseRequest(String radId) {
      this.radId = radId;
   }

   public void addRow(PromoResponseRow row) {
      this.rows.add(row);
   }

   public Message toRecord() {
      ArrayList records = new ArrayList();
      for (Object row : this.rows) {
         records.add(((PromoResponseRow) row).toRecord());
      }
      Message record = new Message();
      record.put("radId", this.radId);
      record.put("rows", records);
      return record;
   }
}
