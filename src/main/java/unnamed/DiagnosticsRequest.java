/*
 * Builds the top level of a nested diagnostics record: toRecord asks each shop for its record,
 * each of which nests its units and their counters, and adds version, build, time and pcmpId
 * beside the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Raport diagnostyczny PCMP: wersja programu, czas, sklepy z kasami i ich licznikami.
 */
public class DiagnosticsRequest {
   private final String version;
   private final String build;
   private final ChangeDate time;
   private final String pcmpId;
   private final List shops;

   public DiagnosticsRequest(String version, String build, ChangeDate time, String pcmpId, List shops) {
      this.version = version;
      this.build = build;
      this.time = time;
      this.pcmpId = pcmpId;
      this.shops = shops;
   }

   public Message toRecord() {
      ArrayList records = new ArrayList();
      for (Object shop : this.shops) {
         // Every element of shops must be a DiagnosticsShop, or the cast throws
         // ClassCastException.
         records.add(((DiagnosticsShop) shop).toRecord());
      }
      Message record = new Message();
      record.put("version", this.version);
      record.put("build", this.build);
      // A null time throws NullPointerException here.
      record.put("time", this.time.format("yyyy-MM-dd HH:mm:ss"));
      record.put("pcmpId", this.pcmpId);
      record.put("shops", records);
      return record;
   }
}
