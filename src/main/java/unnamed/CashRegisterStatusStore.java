package unnamed;

import java.util.ArrayList;

/**
 * Status entries of a register (StanKasy): named text values grouped in sections.
 */
class CashRegisterStatusStore {

    /**
     * Removes every entry of the register.
     */
    static void clear(int registerId, DbConnection conn, boolean autoCommit) throws DbException {
        DbQuery.execute(conn, "delete from StanKasy where KasaId = :kasaid", DbQuery.singleParam("kasaid", registerId), "", autoCommit);
    }

    /**
     * Writes the values of the map as the entries of the unnamed section.
     */
    static void store(int registerId, DataMap values, DbConnection conn, String prefix, boolean autoCommit) throws DbException {
        store(registerId, "", values, conn, prefix, autoCommit);
    }

    /**
     * Replaces the section's entries by the values of the map, each name preceded by prefix.
     */
    static void store(int registerId, String section, DataMap values, DbConnection conn, String prefix, boolean autoCommit) throws DbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("kasaid", registerId));
        params.add(DbQuery.param("sekcja", section));
        DbQuery.execute(conn, "delete from StanKasy where KasaId = :kasaid and Sekcja = :sekcja", params, "", false);
        for (String name : values.names()) {
            ArrayList row = DbQuery.newParams();
            row.addAll(params);
            row.add(DbQuery.param("nazwa", prefix + name));
            row.add(DbQuery.param("wartosc", values.getString(name)));
            DbQuery.execute(conn, "insert into StanKasy (KasaId, Sekcja, Nazwa, Wartosc) values (:kasaid, :sekcja, :nazwa, :wartosc)", row, "", false);
        }
        if (autoCommit) {
            conn.commit();
        }
    }
}
