/*
 * Reads a document's RozbicieDok rows, ordered by Stawka and with only Netto and Podatek, into a
 * struct-typed JsonArray.
 */
package unnamed;

/**
 * Per-VAT-rate totals of a document (RozbicieDok).
 */
class VatTotals {

    static DataArray getForDocument(int docId, DbConnection conn, boolean autoCommit) throws DbException {
        JsonArray rows = new JsonArray(ParamType.STRUCT);
        DbRows.list(conn, "select Stawka, Netto, Podatek from RozbicieDok where DokId = :dokid order by Stawka", DbQuery.singleParam("dokid", docId), autoCommit).forEach(rows::add);
        return rows;
    }
}
