package unnamed;

/**
 * Waluta dokumentu: kod waluty i kwota dokumentu w walucie.
 */
public class DocumentCurrency {
   public static DataNode load(DbConnection con, int docId) {
      return DbQuery.queryRow(con, "SELECT W.Nazwa AS kodWaluty, D.KwotaWal AS totalWalDokKwota FROM DokWaluta D JOIN Waluta W ON (W.WalId = D.WalId) WHERE D.DokId = :dDokId",
         DbQuery.singleParam("dDokId", docId), null, false);
   }
}
