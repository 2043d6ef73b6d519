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
     * Headers (DokId, Zmiana) of the active documents of a type of the given warehouses changed in
     * [from, to); a null to leaves the range open.
     */
    static Cursor openDocuments(DbConnection conn, int docType, int[] storeIds, ChangeDate from, ChangeDate to, boolean autoCommit) throws DbException {
        return openDocuments(conn, docType, storeIds, from, to, LotMode.NOTHING, autoCommit);
    }

    /**
     * As openDocuments; with WITH_LOTS only documents that carry lots.
     */
    static Cursor openDocuments(DbConnection conn, int docType, int[] storeIds, ChangeDate from, ChangeDate to, LotMode lotMode, boolean autoCommit) throws DbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("typ", docType));
        params.add(DbQuery.param("od", from));
        params.add(DbQuery.param("do", to));
        StringBuilder stores = new StringBuilder();
        for (int i = 0; i < storeIds.length; ++i) {
            params.add(DbQuery.param("mag" + i, storeIds[i]));
            stores.append(i == 0 ? ":mag" : ", :mag").append(i);
        }
        return JsonUtils.toCursor(DbRows.list(conn, "select DokId, Zmiana from Dok D where Aktywny = 1 and TypDok = :typ and MagId in (" + stores
                + ") and Zmiana >= :od and (cast(:do as timestamp) is null or Zmiana < :do)"
                + (lotMode == LotMode.WITH_LOTS ? " and exists (select 1 from Partia P where P.DokId = D.DokId)" : "") + " order by Zmiana, DokId", params, autoCommit));
    }

    static DataNode getDocument(int docId, DbConnection conn, boolean autoCommit) throws DbException {
        return DbQuery.queryRequired(conn, "select * from Dok where DokId = :dokid", DbQuery.singleParam("dokid", docId), null,
                "Brak dokumentu o DokId = " + docId, autoCommit);
    }

    /**
     * Assortments (AsId, Nazwa) of the document's products that are not allotted to the shop.
     */
    static DataArray getSkippedAssortment(DbConnection conn, int storeId, int docId, boolean autoCommit) throws DbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("dokid", docId));
        params.add(DbQuery.param("magid", storeId));
        JsonArray skipped = new JsonArray(ParamType.STRUCT);
        DbRows.list(conn, "select distinct A.AsId, A.Nazwa from PozDok P join Towar T on (T.TowId = P.TowId) join Asort A on (A.AsId = T.AsId) where P.DokId = :dokid "
                + "and not exists (select 1 from PrzydzialAsort PA where PA.AsId = A.AsId and PA.MagId = :magid) order by A.AsId", params, autoCommit).forEach(skipped::add);
        return skipped;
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
