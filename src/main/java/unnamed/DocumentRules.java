package unnamed;

/**
 * Reguly uzyte na dokumencie (tabela RegulaDok): Str2 = identyfikator promocji M/platform,
 * regulaId, Opcja = liczba uzyc.
 */
public class DocumentRules {
   public static Cursor load(int docId, DbConnection con, boolean autoCommit) {
      return JsonUtils.toCursor(DbRows.list(con, "SELECT Str2, RegulaId AS regulaId, Opcja FROM RegulaDok WHERE DokId = :dDokId ORDER BY RegulaId", DbQuery.singleParam("dDokId", docId), autoCommit));
   }
}
