package unnamed;

import java.util.ArrayList;

/**
 * Reads the takings document (type 20) of a register's day with its hourly baskets ("koszyki": godzina,
 * tekst), VAT rates ("stawkiVat") and currencies ("waluty"). A day without a document, or a new
 * document asked for, gives an empty one under a newly taken DokId.
 */
class CashDeskLoader {

    static DataNode load(int registerId, ChangeDate date, boolean isNewDoc, DbConnection conn, String sessionName, boolean autoCommit, AppLogger logger) throws DbException {
        DataNode doc = isNewDoc ? null : find(registerId, CashDeskState.DOC_TYPE, date, conn);
        DataMap state = open(doc, registerId, CashDeskState.DOC_TYPE, date, conn);
        JsonArray baskets = new JsonArray(ParamType.STRUCT);
        JsonArray vatRates = new JsonArray(ParamType.STRUCT);
        JsonArray currencies = new JsonArray(ParamType.STRUCT);
        if (doc != null) {
            ArrayList docParams = DbQuery.singleParam("dokid", doc.getInt("DokId"));
            DbRows.list(conn, "select Znaczenie - 40 as godzina, Tekst from TekstDok where DokId = :dokid and Znaczenie between 40 and 63", docParams, false).forEach(baskets::add);
            DbRows.list(conn, "select * from RozbicieDok where DokId = :dokid", docParams, false).forEach(vatRates::add);
            DbRows.list(conn, "select * from DokWaluta where DokId = :dokid", docParams, false).forEach(currencies::add);
        }
        state.put("koszyki", baskets);
        state.put("stawkiVat", vatRates);
        state.put("waluty", currencies);
        if (autoCommit) {
            conn.commit();
        }
        return state;
    }

    /**
     * The register's sales document of the day (type 52) with its items ("towary").
     */
    static DataNode load(int registerId, ChangeDate date, DbConnection conn, String sessionName, boolean autoCommit, AppLogger logger) throws DbException {
        DataNode doc = find(registerId, CashDeskState.SALES_DOC_TYPE, date, conn);
        DataMap state = open(doc, registerId, CashDeskState.SALES_DOC_TYPE, date, conn);
        JsonArray items = new JsonArray(ParamType.STRUCT);
        if (doc != null) {
            DbRows.list(conn, "select * from PozDok where DokId = :dokid order by Kolejnosc", DbQuery.singleParam("dokid", doc.getInt("DokId")), false).forEach(items::add);
        }
        state.put("towary", items);
        if (autoCommit) {
            conn.commit();
        }
        return state;
    }

    private static DataNode find(int registerId, int type, ChangeDate date, DbConnection conn) throws DbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("kasaid", registerId));
        params.add(DbQuery.param("typ", type));
        params.add(DbQuery.param("data", date));
        return DbQuery.queryOne(conn, "select D.*, DK.KasaId from Dok D join DokKasa DK on (D.DokId = DK.DokId) where D.Aktywny = 1 and DK.KasaId = :kasaid and D.TypDok = :typ and D.Data = :data order by D.DokId desc", params, null, false);
    }

    /**
     * The stored document's values, or those of a new document under a newly taken DokId.
     */
    private static DataMap open(DataNode doc, int registerId, int type, ChangeDate date, DbConnection conn) throws DbException {
        if (doc != null) {
            return JsonUtils.toDataMap(doc);
        }
        DataMap state = new DataMap();
        state.put("DokId", CashDeskState.nextDocId(conn));
        state.put("KasaId", registerId);
        state.put("Data", date.toDate());
        state.put("TypDok", type);
        state.put("Aktywny", 1);
        return state;
    }
}
