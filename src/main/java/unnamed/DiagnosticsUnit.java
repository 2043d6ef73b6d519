/*
 * Turns a named unit and its counters into a Message record, whose counters entry lists each
 * counter's record in the list's order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticsUnit {
   private final String name;
   private final List counters;

   public DiagnosticsUnit(String name, List counters) {
      this.name = name;
      this.counters = counters;
   }

   Message toRecord() {
      ArrayList records = new ArrayList();
      for (Object counter : this.counters) {
         // Any element that is not a DiagnosticsCounter makes this cast throw.
         records.add(((DiagnosticsCounter) counter).toRecord());
      }
      Message record = new Message();
      record.put("name", this.name);
      record.put("counters", records);
      return record;
   }
}
