/*
 * Reads which rule each position of a document used, keyed by the position's Kolejnosc; only rule
 * ids in the given list are kept.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Regula uzyta na pozycji dokumentu (tabela RegulaPozDok).
 */
public class RuleRef {
   private final Integer regulaId;

   private RuleRef(Integer regulaId) {
      this.regulaId = regulaId;
   }

   /** Numer pozycji (Kolejnosc) -> regula, tylko reguly z podanej listy. */
   public static HashMap loadByDocument(int docId, List ruleIds, DbConnection con, boolean autoCommit) {
      HashMap map = new HashMap();
      for (DataNode row : DbRows.list(con, "SELECT Kolejnosc, RegulaId FROM RegulaPozDok WHERE DokId = :dDokId", DbQuery.singleParam("dDokId", docId), autoCommit)) {
         // ruleIds holds text, so the id is turned into a string first: RegulaId 17 matches "17"
         // but not the Integer 17.
         if (ruleIds.contains(String.valueOf(row.getInteger("RegulaId")))) {
            map.put(row.getInteger("Kolejnosc"), new RuleRef(row.getInteger("RegulaId")));
         }
      }
      return map;
   }

   public Integer getRegulaId() {
      return this.regulaId;
   }
}
