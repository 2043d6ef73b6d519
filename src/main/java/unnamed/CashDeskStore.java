package unnamed;

/**
 * The store's record of cash-desk documents. markChanged marks a document as changed now
 * (Dok.Zmiana), so exports by change time pick it up.
 */
class CashDeskStore {

    static void markChanged(DbConnection conn, int docId, boolean autoCommit) throws DbException {
        DbQuery.execute(conn, "update Dok set Zmiana = getdate() where DokId = :dokid", DbQuery.singleParam("dokid", docId), "", autoCommit);
    }
}
