/*
 * Holds one counter's name and value as text, and turns them into a Message record with name and
 * value entries.
 */
package unnamed;

public class DiagnosticsCounter {
   private final String name;
   private final String value;

   public DiagnosticsCounter(String name, String value) {
      this.name = name;
      this.value = value;
   }

   Message toRecord() {
      Message record = new Message();
      record.put("name", this.name);
      record.put("value", this.value);
      return record;
   }
}
