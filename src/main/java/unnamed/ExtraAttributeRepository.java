/*
 * Loads a customer's AtrybutDodKontr rows within a number range and wraps each as an
 * ExtraAttribute, in Numer order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a customer's extra attributes.
 */
class ExtraAttributeRepository {

    /**
     * The attributes numbered from..to, in number order; with nonEmptyOnly only those with a value.
     */
    static List<ExtraAttribute> loadRange(int customerId, int from, int to, boolean nonEmptyOnly, DbConnection conn, boolean autoCommit) throws DbException {
        ArrayList params = DbQuery.singleParam("kontrid", customerId);
        params.add(DbQuery.param("od", from));
        params.add(DbQuery.param("do", to));
        params.add(DbQuery.param("niepuste", nonEmptyOnly ? 1 : 0));
        List<ExtraAttribute> attributes = new ArrayList<ExtraAttribute>();
        // Both bounds are inclusive. A niepuste of 0 turns the value test off, while 1 drops rows
        // whose Wartosc is null or empty, since coalesce turns null into ''.
        for (DataNode row : DbRows.list(conn, "select * from AtrybutDodKontr where KontrId = :kontrid and Numer between :od and :do "
                + "and (:niepuste = 0 or coalesce(Wartosc, '') <> '') order by Numer", params, autoCommit)) {
            attributes.add(new ExtraAttribute(row));
        }
        return attributes;
    }
}
