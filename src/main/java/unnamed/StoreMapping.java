/*
 * Looks up the Magazyn row whose KontrId is the given customer and keeps its Typ; when no row is
 * found, queryRequired is given a message naming the customer.
 */
package unnamed;

/**
 * The warehouse a customer stands for, with its type (2: central warehouse).
 */
class StoreMapping {

    private final Integer storeType;

    private StoreMapping(Integer storeType) {
        this.storeType = storeType;
    }

    static StoreMapping find(DbConnection conn, Integer customerId, boolean autoCommit) throws DbException {
        DataNode row = DbQuery.queryRequired(conn, "select Typ from Magazyn where KontrId = :kontrid", DbQuery.singleParam("kontrid", customerId), null,
                "Brak magazynu kontrahenta " + customerId, autoCommit);
        return new StoreMapping(row.getInteger("Typ"));
    }

    Integer getStoreType() {
        return this.storeType;
    }
}
