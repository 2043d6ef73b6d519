package unnamed;

/**
 * The customer (Kontrahent) that stands for a warehouse in documents between warehouses.
 */
class StoreCustomers {

    static Integer getCustomerIdForStore(int magId, DbConnection conn, boolean autoCommit) throws DbException {
        DataNode row = DbQuery.queryOne(conn, "select KontrId from Magazyn where MagId = :magid", DbQuery.singleParam("magid", magId), null, autoCommit);
        return row == null ? null : row.getInteger("KontrId");
    }
}
