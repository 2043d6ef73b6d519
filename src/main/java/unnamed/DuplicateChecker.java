package unnamed;

import java.util.ArrayList;

/**
 * Rejects a matched product that lies outside the CKU the search is limited to.
 */
public class DuplicateChecker {

    /**
     * The product's row when its CKU differs from the given one, otherwise null.
     */
    public static Object find(DbConnection conn, Integer cku, Integer productId, boolean autoCommit) throws DbException {
        String query = "select TowId, CKU from Towar where TowId = :dTowId and (CKU is null or CKU <> :dCKU)";
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("dTowId", productId));
        params.add(DbQuery.param("dCKU", String.valueOf(cku)));
        return DbQuery.queryOne(conn, query, params, null, autoCommit);
    }
}
