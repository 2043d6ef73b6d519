package unnamed;

/**
 * Components of a gastro set (SkladnikZestawu), with their product names.
 */
class ComponentLoader {

    static DbCursor loadComponents(int setId, DbConnection conn, boolean autoCommit) throws DbException {
        return DbQuery.query(conn, "select S.TowId, T.Nazwa, S.Ilosc from SkladnikZestawu S join Towar T on (T.TowId = S.TowId) where S.ZestawId = :zestawid order by S.TowId",
                DbQuery.singleParam("zestawid", setId), null, autoCommit);
    }
}
