package unnamed;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Link to the head-office database ("baza centrali", tables of central-schema.sql). The connection
 * is opened by the first query and held until close(); a failed connection or statement is a
 * CentralDbException. Writes are committed by the call that makes them.
 */
class ChainServerLink {

    /**
     * Rows of readAllProductStock per call; the next batch starts after the last TowId.
     */
    static final int STOCK_BATCH = 500;

    private static final String STOCK_COLUMNS = "select SklepNr as \"SklepNr\", MagId as \"MagId\", TowId as \"TowId\", "
            + "Kod as \"Kod\", Nazwa as \"Nazwa\", Stan as \"Stan\", Zmiana as \"Zmiana\" from CentrStan";

    private final ConfigStore config;
    private final String section;
    private DbConnection connection = null;

    /**
     * The database named in the given config section (keys as DbConnection.open reads them).
     */
    ChainServerLink(ConfigStore config, String section) {
        this.config = config;
        this.section = section;
    }

    /**
     * Stock of a product (by TowId, or by its code when towId is null) in a shop, or in the
     * warehouse numbered shopNr when byWarehouse; shopNr 0 gives every shop of the chain.
     */
    public DataNode readProductStock(int shopNr, String productId, Integer towId, boolean byWarehouse, boolean onlyNonZero) throws CentralDbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("towid", towId));
        params.add(DbQuery.param("kod", productId));
        params.add(DbQuery.param("nr", shopNr));
        String sql = STOCK_COLUMNS + " where " + (towId != null ? "TowId = :towid" : "Kod = :kod")
                + (shopNr == 0 ? "" : byWarehouse ? " and MagId = :nr" : " and SklepNr = :nr")
                + (onlyNonZero ? " and Stan <> 0" : "") + " order by SklepNr, MagId";
        return stockRows(sql, params);
    }

    /**
     * Stock of every product of a warehouse, in TowId order after lastTowId, changed after since
     * when given; at most STOCK_BATCH rows.
     */
    public DataNode readAllProductStock(int magId, Integer lastTowId, ChangeDate since) throws CentralDbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("magid", magId));
        params.add(DbQuery.param("lasttowid", lastTowId == null ? 0 : lastTowId));
        params.add(DbQuery.param("since", since));
        String sql = STOCK_COLUMNS + " where MagId = :magid and TowId > :lasttowid"
                + (since == null ? "" : " and Zmiana > :since") + " order by TowId limit " + STOCK_BATCH;
        return stockRows(sql, params);
    }

    private DataNode stockRows(String sql, ArrayList params) throws CentralDbException {
        return run(conn -> {
            JsonArray rows = new JsonArray(ParamType.STRUCT);
            for (DataNode row : DbRows.list(conn, sql, params, false)) {
                rows.add(row);
            }
            DataMap result = new DataMap();
            result.put("Stany", rows);
            return result;
        });
    }

    /**
     * The customer's sale limit, the part used and what is left.
     */
    public DataNode readCustomerLimitInfo(String customerId) throws CentralDbException {
        DataNode row = run(conn -> DbQuery.queryOne(conn, "select KontrId as \"CustomerId\", Nazwa as \"Nazwa\", "
                + "KwotaLimitu as \"Limit\", Wykorzystano as \"Wykorzystano\", KwotaLimitu - Wykorzystano as \"Pozostalo\" "
                + "from CentrLimit where KontrId = :kontrid", DbQuery.singleParam("kontrid", customerId), null, false));
        if (row == null) {
            throw new CentralDbException("Brak kontrahenta " + customerId + " w bazie centrali");
        }
        return row;
    }

    /**
     * The POS's state, or null when the head office does not know the POS.
     */
    public DataNode readPosState(int shop, int pos) throws CentralDbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("sklepnr", shop));
        params.add(DbQuery.param("kasanr", pos));
        return run(conn -> DbQuery.queryOne(conn, "select SklepNr as \"ShopNumber\", KasaNr as \"PosNumber\", Stan as \"Stan\", "
                + "Zmiana as \"Zmiana\" from CentrKasa where SklepNr = :sklepnr and KasaNr = :kasanr", params, null, false));
    }

    /**
     * Gives the document (keys DocType, DocId, PosNumber) the next number of its type in the shop,
     * records it and writes the number into the document as DocNumber, e.g. "FV/3/12".
     */
    public DataNode readDocNumber(DataNode doc, int shop) throws CentralDbException {
        String docType = doc.getString("DocType");
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("sklepnr", shop));
        params.add(DbQuery.param("kasanr", doc.getInt("PosNumber")));
        params.add(DbQuery.param("dokid", doc.getString("DocId")));
        params.add(DbQuery.param("typdok", docType));
        String docNumber = run(conn -> {
            int counter = DbQuery.queryOne(conn, "insert into CentrLicznik (SklepNr, TypDok, Licznik) values (:sklepnr, :typdok, 1) "
                    + "on conflict (SklepNr, TypDok) do update set Licznik = CentrLicznik.Licznik + 1 returning Licznik",
                    params, null, false).getInt("Licznik");
            String number = docType + "/" + shop + "/" + counter;
            params.add(DbQuery.param("nrdok", number));
            DbQuery.execute(conn, "insert into CentrDok (SklepNr, KasaNr, DokId, TypDok, NrDok, OstatniaZmiana) "
                    + "values (:sklepnr, :kasanr, :dokid, :typdok, :nrdok, localtimestamp)", params, "", true);
            return number;
        });
        ((DataMap) doc).put("DocNumber", docNumber);
        return doc;
    }

    /**
     * Stamps the last update of a document the head office numbered.
     */
    public void updateDocLastUpdate(int shop, int pos, String docId, ChangeDate lastUpdate) throws CentralDbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("sklepnr", shop));
        params.add(DbQuery.param("kasanr", pos));
        params.add(DbQuery.param("dokid", docId));
        params.add(DbQuery.param("zmiana", lastUpdate));
        DataNode row = run(conn -> DbQuery.queryOne(conn, "update CentrDok set OstatniaZmiana = :zmiana "
                + "where SklepNr = :sklepnr and KasaNr = :kasanr and DokId = :dokid returning DokId", params, null, true));
        if (row == null) {
            throw new CentralDbException("Brak dokumentu " + docId + " kasy " + pos + " sklepu " + shop + " w bazie centrali");
        }
    }

    private <T> T run(Function<DbConnection, T> work) throws CentralDbException {
        try {
            if (this.connection == null) {
                this.connection = DbConnection.open(this.config, this.section);
            }
            return work.apply(this.connection);
        }
        catch (DbException ex) {
            throw new CentralDbException("Błąd bazy centrali: " + ex.getMessage(), ex);
        }
    }

    public void commit() throws CommitException {
        if (this.connection != null) {
            try {
                this.connection.commit();
            }
            catch (DbCommitException ex) {
                throw new CommitException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Closes the connection (work not committed is dropped); the next query opens a new one.
     */
    public void close() {
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }

    public ChainServerLink copy() {
        return new ChainServerLink(this.config, this.section);
    }
}
