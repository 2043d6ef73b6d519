package unnamed;

/**
 * Reads a cashier (user) row with its cashier number NrKasjera; null when there is none.
 */
class CashierLoader {

    static DataNode load(int userId, DbConnection conn, boolean autoCommit) throws DbException {
        return DbQuery.queryOne(conn, "select UzId, NrKasjera from Uzytkownik where UzId = :uzid", DbQuery.singleParam("uzid", userId), null, autoCommit);
    }
}
