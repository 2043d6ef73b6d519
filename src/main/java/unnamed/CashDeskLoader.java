package unnamed;

import java.util.ArrayList;

/**
 * Reads the takings document of a register's day with its hourly baskets ("koszyki": godzina,
 * tekst), VAT rates ("stawkiVat") and currencies ("waluty"). A day without a document, or a new
 * document asked for, gives an empty one under a newly taken DokId.
 */
class CashDeskLoader {

    static DataNode load(int registerId, ChangeDate date, boolean isNewDoc, DbConnection conn, String sessionName, boolean autoCommit, AppLogger logger) throws DbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("kasaid", registerId));
        params.add(DbQuery.param("typ", CashDeskState.DOC_TYPE));
        params.add(DbQuery.param("data", date));
        DataNode doc = null;
        if (!isNewDoc) {
            doc = DbQuery.queryOne(conn, "select D.*, DK.KasaId from Dok D join DokKasa DK on (D.DokId = DK.DokId) where D.Aktywny = 1 and DK.KasaId = :kasaid and D.TypDok = :typ and D.Data = :data order by D.DokId desc", params, null, false);
        }
        DataMap state = new DataMap();
        JsonArray baskets = new JsonArray(ParamType.STRUCT);
        JsonArray vatRates = new JsonArray(ParamType.STRUCT);
        JsonArray currencies = new JsonArray(ParamType.STRUCT);
        if (doc == null) {
            state.put("DokId", CashDeskState.nextDocId(conn));
            state.put("KasaId", registerId);
            state.put("Data", date.toDate());
            state.put("TypDok", CashDeskState.DOC_TYPE);
            state.put("Aktywny", 1);
        }
        else {
            state = JsonUtils.toDataMap(doc);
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
}
