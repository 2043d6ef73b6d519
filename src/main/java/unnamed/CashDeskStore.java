package unnamed;

/**
 * The store's record of cash-desk documents. markChanged marks a document as changed now
 * (Dok.Zmiana), so exports by change time pick it up.
 */
class CashDeskStore {

    static void markChanged(DbConnection conn, int docId, boolean autoCommit) throws DbException {
        DbQuery.execute(conn, "update Dok set Zmiana = getdate() where DokId = :dokid", DbQuery.singleParam("dokid", docId), "", autoCommit);
    }

    // ===== B.1 connection, B.2 POS session (server) =====

    // ===== B.3 dictionary reads, B.5 date-ranged document reads (master) =====

    // ===== B.4 document sends (docs) =====

    // ===== B.7 clPos account store, B.8 clPos data sync (clpos) =====

    // ===== B.6 stock and counters, utilities (counters) =====
}
