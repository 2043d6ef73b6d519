/*
 * Turns a named shop and its units into a Message record, whose units entry lists each unit's
 * record in the list's order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticsShop {
   private final String name;
   private final List units;

   public DiagnosticsShop(String name, List units) {
      this.name = name;
      this.units = units;
   }

   Message toRecord() {
      ArrayList records = new ArrayList();
      for (Object unit : this.units) {
         records.add(((DiagnosticsUnit) unit).toRecord());
      }
      Message record = new Message();
      record.put("name", this.name);
      record.put("units", records);
      return record;
   }
}
