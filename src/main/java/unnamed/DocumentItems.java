package unnamed;

/**
 * Pozycje dokumentu (PozDok z towarem i jednostka) w kolejnosci.
 */
public class DocumentItems {
   public static Cursor load(DbConnection con, int docId) {
      return JsonUtils.toCursor(DbRows.list(con, "SELECT P.Kolejnosc, ABS(P.IloscPlus - P.IloscMinus) AS Ilosc, CASE WHEN P.IloscPlus > 0 THEN 1 ELSE 0 END AS IsZwrot, "
         + "P.CenaPoRab AS cenaporab, P.Stawka AS stawka, T.Kod AS kodkreskowy, T.Nazwa AS NazwaTowaru, J.Nazwa AS jednostka "
         + "FROM PozDok P JOIN Towar T ON (T.TowId = P.TowId) LEFT JOIN JM J ON (J.JMId = T.JMId) WHERE P.DokId = :dDokId ORDER BY P.Kolejnosc",
         DbQuery.singleParam("dDokId", docId), false));
   }
}
