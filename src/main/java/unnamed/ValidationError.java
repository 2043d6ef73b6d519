/*
 * Holds one validation error for an EAN's value; toRecord turns it into a Message with ean, value
 * formatted with the pattern "0.00", code and message.
 */
package unnamed;

public class ValidationError {
   private final String ean;
   private final DecimalValue value;
   private final int code;
   private final String message;

   public ValidationError(String ean, DecimalValue value, int code, String message) {
      this.ean = ean;
      this.value = value;
      this.code = code;
      this.message = message;
   }

   Message toRecord() {
      Message record = new Message();
      record.put("ean", this.ean);
      // The value must be set, since format is called on it directly.
      record.put("value", this.value.format("0.00"));
      record.put("code", this.code);
      record.put("message", this.message);
      return record;
   }
}
