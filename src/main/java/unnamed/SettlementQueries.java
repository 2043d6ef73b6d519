package unnamed;

/**
 * Documents a settlement document settles: those it is tied to, with their number and total.
 */
class SettlementQueries {

    static Cursor openSettlements(int docId, DbConnection conn) throws DbException {
        return JsonUtils.toCursor(DbRows.list(conn, "select D.DokId, D.NrDok, D.Razem from Zaleznosc Z join Dok D on (D.DokId = Z.PowDokId) where Z.DokId = :dokid order by D.DokId",
                DbQuery.singleParam("dokid", docId), false));
    }
}
