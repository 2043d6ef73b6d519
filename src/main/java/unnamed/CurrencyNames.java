package unnamed;

/**
 * Names of currencies by id.
 */
class CurrencyNames {

    /**
     * The currency's name, or "" when there is no such currency.
     */
    static String read(int currencyId, DbConnection conn, boolean autoCommit) throws DbException {
        DataNode row = DbQuery.queryOne(conn, "select Nazwa from Waluta where WalId = :walid",
                DbQuery.singleParam("walid", currencyId), null, autoCommit);
        return row == null ? "" : row.getString("Nazwa");
    }
}
