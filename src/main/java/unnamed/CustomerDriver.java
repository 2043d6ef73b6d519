/*
 * Reads and adds a customer's KierowcaKontr rows. loadNames collects Nazwisko from each row of the
 * customer in the order TableRecord.rows returns them, and insert adds one row with a plain SQL
 * statement.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the drivers of a customer's cars (KierowcaKontr rows).
 */
class CustomerDriver {

    static List<String> loadNames(int customerId, DbConnection conn, boolean autoCommit) throws DbException {
        List<String> names = new ArrayList<String>();
        for (DataNode row : TableRecord.rows(conn, "KierowcaKontr", autoCommit, "KontrId", customerId)) {
            names.add(row.getString("Nazwisko"));
        }
        return names;
    }

    static void insert(int customerId, String name, DbConnection conn, boolean autoCommit) throws DbException {
        // singleParam starts the list with kontrid, and nazwisko is appended so that both named
        // parameters of the statement are bound.
        ArrayList params = DbQuery.singleParam("kontrid", customerId);
        params.add(DbQuery.param("nazwisko", name));
        DbQuery.execute(conn, "insert into KierowcaKontr (KontrId, Nazwisko) values (:kontrid, :nazwisko)", params, "", autoCommit);
    }
}
