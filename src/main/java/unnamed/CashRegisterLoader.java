package unnamed;

/**
 * Reads a register row (numer, kasaid, magid, stanowisko, Nazwa) by its number.
 */
class CashRegisterLoader {

    static DataNode load(int number, DbConnection conn, boolean autoCommit) throws DbException {
        return DbQuery.queryOne(conn, "select Numer, KasaId, MagId, Stanowisko, Nazwa from Kasa where Numer = :numer",
                DbQuery.singleParam("numer", number), null, autoCommit);
    }
}
