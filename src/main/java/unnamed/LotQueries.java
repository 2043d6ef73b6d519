/*
 * Reads lot data through DbQuery.
 */
package unnamed;

/**
 * Lots (Partia) of the store's documents.
 */
class LotQueries {

    /**
     * Lot tracking is on when system parameter Partie/SledzeniePartii is 1.
     */
    static boolean isLotTrackingEnabled(DbConnection conn, boolean autoCommit) throws DbException {
        DataNode row = DbQuery.queryOne(conn, "select Wartosc from ParamSystemowy where Modul = 'Partie' and Klucz = 'SledzeniePartii'",
                DbQuery.newParams(), null, autoCommit);
        // A missing row or any other text, such as "0" or " 1", means tracking is off.
        return row != null && "1".equals(row.getString("Wartosc"));
    }

    static Cursor openDocumentLots(DbConnection conn, int docId, boolean autoCommit) throws DbException {
        // The rows are read in full first and then wrapped, so closing the returned cursor does
        // nothing.
        return JsonUtils.toCursor(DbRows.list(conn, "select * from Partia where DokId = :dokid order by Kolejnosc",
                DbQuery.singleParam("dokid", docId), autoCommit));
    }
}
