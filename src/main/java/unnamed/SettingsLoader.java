package unnamed;

import java.util.ArrayList;

/**
 * Reads one store setting (ParamSystemowy: section, key); null when it is not set.
 */
class SettingsLoader {

    static String read(String section, String key, DbConnection conn, boolean autoCommit) throws DbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("modul", section));
        params.add(DbQuery.param("klucz", key));
        DataNode row = DbQuery.queryOne(conn, "select Wartosc from ParamSystemowy where Modul = :modul and Klucz = :klucz", params, null, autoCommit);
        return row == null ? null : row.getString("Wartosc");
    }
}
