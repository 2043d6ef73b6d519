/*
 * Reads a document's PozDok items in Kolejnosc order. load joins each item with its product and
 * unit for display, while openItems and openSecondaryItems share openSet to fetch raw rows of one
 * Zestaw. Every result comes as a Cursor built from the row list.
 */
package unnamed;

/**
 * Pozycje dokumentu (PozDok z towarem i jednostka) w kolejnosci.
 */
public class DocumentItems {
   public static Cursor load(DbConnection con, int docId) {
      // Ilosc is the absolute difference of IloscPlus and IloscMinus, and IsZwrot is 1 only when
      // IloscPlus is positive: plus 0 and minus 3 gives Ilosc 3 and IsZwrot 0. The LEFT JOIN keeps
      // items whose product has no unit.
      return JsonUtils.toCursor(DbRows.list(con, "SELECT P.Kolejnosc, ABS(P.IloscPlus - P.IloscMinus) AS Ilosc, CASE WHEN P.IloscPlus > 0 THEN 1 ELSE 0 END AS IsZwrot, "
         + "P.CenaPoRab AS cenaporab, P.Stawka AS stawka, T.Kod AS kodkreskowy, T.Nazwa AS NazwaTowaru, J.Nazwa AS jednostka "
         + "FROM PozDok P JOIN Towar T ON (T.TowId = P.TowId) LEFT JOIN JM J ON (J.JMId = T.JMId) WHERE P.DokId = :dDokId ORDER BY P.Kolejnosc",
         DbQuery.singleParam("dDokId", docId), false));
   }

   /** Pozycje glownego zestawu dokumentu (PozDok.Zestaw = 0) w kolejnosci. */
   static Cursor openItems(int docId, DbConnection con, boolean autoCommit) {
      return openSet(docId, 0, con, autoCommit);
   }

   /** Pozycje drugiego zestawu dokumentu (PozDok.Zestaw = 1), np. wydania przy przyjeciu. */
   static Cursor openSecondaryItems(int docId, DbConnection con, boolean autoCommit) {
      return openSet(docId, 1, con, autoCommit);
   }

   private static Cursor openSet(int docId, int set, DbConnection con, boolean autoCommit) {
      java.util.ArrayList params = DbQuery.singleParam("dDokId", docId);
      params.add(DbQuery.param("dZestaw", set));
      return JsonUtils.toCursor(DbRows.list(con, "SELECT * FROM PozDok WHERE DokId = :dDokId AND Zestaw = :dZestaw ORDER BY Kolejnosc", params, autoCommit));
   }

   /** Pozycja dokumentu o danej kolejnosci; null gdy jej nie ma. */
   static DataNode getItem(Integer docId, Integer index, DbConnection con, boolean autoCommit) {
      java.util.ArrayList params = DbQuery.singleParam("dDokId", docId);
      params.add(DbQuery.param("dKolejnosc", index));
      return DbQuery.queryOne(con, "SELECT * FROM PozDok WHERE DokId = :dDokId AND Kolejnosc = :dKolejnosc", params, null, autoCommit);
   }
}
