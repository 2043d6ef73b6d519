/*
 * Looks up a document's customer: the DokKontr row holding KontrId for the given DokId.
 */
package unnamed;

/**
 * The customer of a document (DokKontr).
 */
class DocumentCustomers {

    static DataNode getCustomer(int docId, DbConnection conn, boolean autoCommit) throws DbException {
        return DbQuery.queryOne(conn, "select KontrId from DokKontr where DokId = :dokid", DbQuery.singleParam("dokid", docId), null, autoCommit);
    }
}
