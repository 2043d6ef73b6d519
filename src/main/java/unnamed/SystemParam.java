/*
 * Reads and writes ParamSystemowy rows keyed by module and key. The static read looks up one value
 * on the caller's connection. An instance is filled through the setters and then writes itself
 * with save, where any field left unset is bound as null.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Parametr systemowy (modul, klucz, wartosc) w tabeli ParamSystemowy.
 */
public class SystemParam {
   private String module;
   private String key;
   private String value;

   /** "" gdy parametru nie ma. */
   public static String read(DbConnection con, PcmParameter parameter) {
      ArrayList params = new ArrayList();
      params.add(DbQuery.param("dModul", parameter.getModule()));
      params.add(DbQuery.param("dKlucz", parameter.getKey()));
      DataNode row = DbQuery.queryRow(con, "SELECT Wartosc FROM ParamSystemowy WHERE Modul = :dModul AND Klucz = :dKlucz", params, null, false);
      // A missing row and a null Wartosc both give "", so callers cannot tell them apart.
      return row == null || row.getString("Wartosc") == null ? "" : row.getString("Wartosc");
   }

   public void setModule(String module) {
      this.module = module;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public void setValue(String value) {
      this.value = value;
   }

   /** replace: zastepuje istniejacy wpis o tym samym module i kluczu. */
   public void save(boolean replace, DbConnection con, boolean autoCommit) {
      ArrayList params = new ArrayList();
      params.add(DbQuery.param("dModul", this.module));
      params.add(DbQuery.param("dKlucz", this.key));
      if (replace) {
         // The delete never commits on its own; autoCommit on the insert decides whether both
         // statements are committed together.
         DbQuery.execute(con, "DELETE FROM ParamSystemowy WHERE Modul = :dModul AND Klucz = :dKlucz", params, "", false);
      }
      // Added only after the delete, so the delete binds just the two key parameters.
      params.add(DbQuery.param("dWartosc", this.value));
      DbQuery.execute(con, "INSERT INTO ParamSystemowy (Modul, Klucz, Wartosc) VALUES (:dModul, :dKlucz, :dWartosc)", params, "", autoCommit);
   }
}
