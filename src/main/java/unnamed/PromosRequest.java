/*
 * Wraps a device id into a message whose only field is radId.
 */
package unnamed;

/**
 * Zapytanie o promocje urzadzenia (radId).
 */
public class PromosRequest {
   private final String radId;

   public PromosRequest(String radId) {
      this.radId = radId;
   }

   public Message toRecord() {
      Message record = new Message();
      record.put("radId", this.radId);
      return record;
   }
}
