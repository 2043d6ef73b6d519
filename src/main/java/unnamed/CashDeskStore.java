package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The store's record of cash-desk documents. markChanged marks a document as changed now
 * (Dok.Zmiana), so exports by change time pick it up.
 */
class CashDeskStore {

    static void markChanged(DbConnection conn, int docId, boolean autoCommit) throws DbException {
        DbQuery.execute(conn, "update Dok set Zmiana = getdate() where DokId = :dokid", DbQuery.singleParam("dokid", docId), "", autoCommit);
    }

    // ===== B.1 connection, B.2 POS session (server) =====

    // ===== B.3 dictionary reads, B.5 date-ranged document reads (master) =====

    // ===== B.4 document sends (docs) =====

    // ===== B.7 clPos account store, B.8 clPos data sync (clpos) =====

    // the store connection of the (server) section; declared here until that section lands
    DbConnection connection = null;

    /**
     * Register records whose cloud-POS registration carries the given ECR identifier, those with
     * the given number first.
     */
    ArrayList<PosIdRef> findPosIdRefs(int number, String identifier) throws DbException {
        ArrayList params = DbQuery.singleParam("numer", number);
        params.add(DbQuery.param("identyfikator", identifier));
        ArrayList<PosIdRef> refs = new ArrayList<PosIdRef>();
        for (DataNode row : DbRows.list(this.connection, "select k.KasaId from Kasa k join KasaClPos r on r.KasaId = k.KasaId "
                + "where r.Identyfikator = :identyfikator order by case when k.Numer = :numer then 0 else 1 end, k.KasaId", params, true)) {
            refs.add(new PosIdRef(row.getInteger("KasaId")));
        }
        return refs;
    }

    /**
     * A new register record with the given number, named after the application type.
     */
    PosIdRef createKasa(int number, String applicationType) throws DbException {
        ArrayList params = DbQuery.singleParam("numer", number);
        params.add(DbQuery.param("nazwa", applicationType));
        return new PosIdRef(DbQuery.execute(this.connection, "insert into Kasa (Numer, Nazwa) values (:numer, :nazwa)", params,
                this.connection.getGeneratedKeysClause(), true));
    }

    /**
     * All register records (Numer, KasaId, ...).
     */
    DbCursor openKasaCursor(boolean autoCommit) throws DbException {
        return DbQuery.query(this.connection, "select * from Kasa order by KasaId", DbQuery.defaultOptions(), null, autoCommit);
    }

    /**
     * Marks the register record as registered for the cloud POS with the given ECR identifier and
     * details.
     */
    void registerKasa(int kasaId, String identifier, String details, boolean autoCommit) throws DbException {
        ArrayList params = DbQuery.singleParam("kasaid", kasaId);
        params.add(DbQuery.param("identyfikator", identifier));
        params.add(DbQuery.param("szczegoly", details));
        DbQuery.execute(this.connection, "insert into KasaClPos (KasaId, Identyfikator, Szczegoly, Zarejestrowana) values (:kasaid, :identyfikator, :szczegoly, 1) "
                + "on conflict (KasaId) do update set Identyfikator = :identyfikator, Szczegoly = :szczegoly, Zarejestrowana = 1", params, "", autoCommit);
    }

    void unregisterPos(int kasaId) throws DbException {
        DbQuery.execute(this.connection, "update KasaClPos set Zarejestrowana = 0 where KasaId = :kasaid", DbQuery.singleParam("kasaid", kasaId), "", true);
    }

    /**
     * True while the store holds no products yet.
     */
    boolean isDatabaseEmpty() throws DbException {
        return DbQuery.queryOne(this.connection, "select TowId from Towar limit 1", DbQuery.defaultOptions(), null, true) == null;
    }

    /**
     * Stamps the start of the register's data exchange and sets its transmission stop flag.
     */
    void prepareExchange(int kasaId, boolean transmissionStopped) throws DbException {
        ArrayList params = DbQuery.singleParam("kasaid", kasaId);
        params.add(DbQuery.param("stop", transmissionStopped ? 1 : 0));
        DbQuery.execute(this.connection, "update KasaClPos set WymianaStart = getdate(), TransmisjaStop = :stop where KasaId = :kasaid", params, "", true);
    }

    /**
     * Stamps the start of an exchange session of the register; finishExchangeSession commits it.
     */
    void prepareExchangeSession(Integer kasaId) throws DbException {
        DbQuery.execute(this.connection, "update KasaClPos set SesjaStart = getdate() where KasaId = :kasaid", DbQuery.singleParam("kasaid", kasaId), "", false);
    }

    boolean isTransmissionStopped(Integer kasaId) throws DbException {
        DataNode row = DbQuery.queryOne(this.connection, "select TransmisjaStop from KasaClPos where KasaId = :kasaid", DbQuery.singleParam("kasaid", kasaId), null, false);
        return row != null && row.getInt("TransmisjaStop") != 0;
    }

    void finishExchangeSession() throws DbException {
        this.connection.commit();
    }

    /**
     * The takings documents (type 20) of the register Params.KasaId.
     */
    DataNode fetchSalesData(DataNode params) throws DbException {
        return rows("Sprzedaz", "select d.* from Dok d join DokKasa dk on dk.DokId = d.DokId where dk.KasaId = :kasaid and d.TypDok = 20 order by d.Data",
                DbQuery.singleParam("kasaid", params.getInt("KasaId")));
    }

    /**
     * The payments of the takings document Params.DokId, by kind.
     */
    DataNode fetchPaymentData(DataNode params) throws DbException {
        return DbQuery.queryRequired(this.connection, "select DokId, Gotowka, Karty, Czeki, Bony, Inne, Wplaty, Wyplaty from Dok where DokId = :dokid",
                DbQuery.singleParam("dokid", params.getInt("DokId")), null, "Brak dokumentu " + params.get("DokId"), true);
    }

    DataNode fetchCashierData(DataNode params) throws DbException {
        return rows("Kasjerzy", "select * from Uzytkownik where Aktywny = 1 order by UzId", DbQuery.defaultOptions());
    }

    /**
     * Active products after Params.LastTowId, in id order.
     */
    DataNode fetchArticleData(DataNode params) throws DbException {
        return rows("Towary", "select * from Towar where Aktywny = 1 and TowId > :lasttowid order by TowId", DbQuery.singleParam("lasttowid", params.getInt("LastTowId")));
    }

    /**
     * The takings of the document Params.DokId by VAT rate.
     */
    DataNode fetchTaxData(DataNode params) throws DbException {
        return rows("Stawki", "select * from RozbicieDok where DokId = :dokid order by Stawka", DbQuery.singleParam("dokid", params.getInt("DokId")));
    }

    DataNode fetchDiscountData(DataNode params) throws DbException {
        return rows("Reguly", "select * from Regula where Aktywna = 1 order by Priorytet, RegulaId", DbQuery.defaultOptions());
    }

    DataNode fetchReceiptData(DataNode params) throws DbException {
        return rows("Paragony", "select * from Paragon where KasaId = :kasaid order by DataCzas", DbQuery.singleParam("kasaid", params.getInt("KasaId")));
    }

    /**
     * The status entries (currency balances, counters) of the register Params.KasaId.
     */
    DataNode fetchStockData(DataNode params) throws DbException {
        return rows("StanKasy", "select * from StanKasy where KasaId = :kasaid order by Sekcja, Nazwa", DbQuery.singleParam("kasaid", params.getInt("KasaId")));
    }

    /**
     * Customers after Params.LastKontrId, in id order.
     */
    DataNode fetchClientData(DataNode params) throws DbException {
        return rows("Kontrahenci", "select * from Kontrahent where KontrId > :lastkontrid order by KontrId", DbQuery.singleParam("lastkontrid", params.getInt("LastKontrId")));
    }

    /**
     * Records a receipt of the register Params.KasaId made at Params.DataCzas.
     */
    void saveReceiptData(DataNode params) throws DbException {
        ArrayList values = DbQuery.singleParam("kasaid", params.getInt("KasaId"));
        values.add(DbQuery.param("dataczas", params.getDate("DataCzas")));
        DbQuery.execute(this.connection, "insert into Paragon (KasaId, DataCzas) values (:kasaid, :dataczas)", values, "", true);
    }

    /**
     * Records the takings of the register Params.KasaId on Params.Data (Razem, Gotowka, Karty) as a
     * takings document.
     */
    void saveSalesData(DataNode params) throws DbException {
        ArrayList values = DbQuery.singleParam("data", params.getDate("Data"));
        values.add(DbQuery.param("razem", params.getDecimal("Razem")));
        values.add(DbQuery.param("gotowka", params.getDecimal("Gotowka")));
        values.add(DbQuery.param("karty", params.getDecimal("Karty")));
        values.add(DbQuery.param("kasaid", params.getInt("KasaId")));
        DbQuery.execute(this.connection, "with d as (insert into Dok (Data, TypDok, Razem, Gotowka, Karty, Zmiana) values (:data, 20, :razem, :gotowka, :karty, getdate()) "
                + "returning DokId) insert into DokKasa (DokId, KasaId) select DokId, :kasaid from d", values, "", true);
    }

    /**
     * Count and sums of the takings documents of the register Params.KasaId from Params.TimeFrom.
     */
    DataNode fetchReportData(DataNode params) throws DbException {
        ArrayList values = DbQuery.singleParam("kasaid", params.getInt("KasaId"));
        values.add(DbQuery.param("od", params.getDate("TimeFrom")));
        return DbQuery.queryOne(this.connection, "select count(*) as IlDok, coalesce(sum(d.Razem), 0) as Razem, coalesce(sum(d.Gotowka), 0) as Gotowka, "
                + "coalesce(sum(d.Karty), 0) as Karty from Dok d join DokKasa dk on dk.DokId = d.DokId where dk.KasaId = :kasaid and d.TypDok = 20 and d.Data >= :od",
                values, null, true);
    }

    /**
     * Stores the entries of Params.Konfiguracja as configuration values of the register
     * Params.KasaId, replacing those of the same names.
     */
    void saveConfigData(DataNode params) throws DbException {
        DataNode config = params.getNode("Konfiguracja");
        for (String name : config.names()) {
            ArrayList values = DbQuery.singleParam("kasaid", params.getInt("KasaId"));
            values.add(DbQuery.param("nazwa", name));
            values.add(DbQuery.param("wartosc", config.getText(name)));
            DbQuery.execute(this.connection, "delete from StanKasy where KasaId = :kasaid and Sekcja = 'KONFIGURACJA' and Nazwa = :nazwa", values, "", false);
            DbQuery.execute(this.connection, "insert into StanKasy (KasaId, Sekcja, Nazwa, Wartosc) values (:kasaid, 'KONFIGURACJA', :nazwa, :wartosc)", values, "", false);
        }
        this.connection.commit();
    }

    /**
     * The configuration values of the register with the given names (absent names are left out).
     */
    HashMap<String, String> getReceiptFooter(Integer kasaId, ArrayList<String> names) throws DbException {
        HashMap<String, String> values = new HashMap<String, String>();
        for (DataNode row : DbRows.list(this.connection, "select Nazwa, Wartosc from StanKasy where KasaId = :kasaid and Sekcja = 'KONFIGURACJA'",
                DbQuery.singleParam("kasaid", kasaId), true)) {
            if (names.contains(row.getString("Nazwa"))) {
                values.put(row.getString("Nazwa"), row.getString("Wartosc"));
            }
        }
        return values;
    }

    String[] getProvinces() throws DbException {
        List<DataNode> rows = DbRows.list(this.connection, "select Nazwa from Wojewodztwo order by Nazwa", DbQuery.defaultOptions(), true);
        String[] names = new String[rows.size()];
        for (int i = 0; i < names.length; ++i) {
            names[i] = rows.get(i).getString("Nazwa");
        }
        return names;
    }

    DataArray getCountries() throws DbException {
        return table(DbRows.list(this.connection, "select * from Kraj order by Nazwa", DbQuery.defaultOptions(), true));
    }

    /**
     * The register record Params.KasaId with its cloud-POS registration.
     */
    DataNode getCashRegisterInfo(DataNode params) throws DbException {
        return DbQuery.queryRequired(this.connection, "select k.*, r.Identyfikator, r.Szczegoly, r.Zarejestrowana, r.WymianaStart, r.SesjaStart, r.TransmisjaStop "
                + "from Kasa k left join KasaClPos r on r.KasaId = k.KasaId where k.KasaId = :kasaid", DbQuery.singleParam("kasaid", params.getInt("KasaId")), null,
                "Brak kasy " + params.get("KasaId"), true);
    }

    /**
     * The product with the given main or additional code; null when none.
     */
    DataNode findByBarcode(String barcode) throws DbException {
        return DbQuery.queryOne(this.connection, "select * from Towar where Kod = :kod or TowId in (select TowId from KodDod where Kod = :kod) order by TowId",
                DbQuery.singleParam("kod", barcode), null, true);
    }

    DataNode getItemsChangedSince(ChangeDate since) throws DbException {
        return rows("Towary", "select * from Towar where Zmiana >= :od order by TowId", DbQuery.singleParam("od", since));
    }

    DataNode getCashiersChangedSince(ChangeDate since) throws DbException {
        return rows("Kasjerzy", "select * from Uzytkownik where Zmiana >= :od order by UzId", DbQuery.singleParam("od", since));
    }

    /**
     * Customers and consents changed since the given time, after the given ids.
     */
    DataNode getChangesSince(ChangeDate since, int lastKontrId, int lastZgId) throws DbException {
        ArrayList params = DbQuery.singleParam("od", since);
        params.add(DbQuery.param("lastkontrid", lastKontrId));
        params.add(DbQuery.param("lastzgid", lastZgId));
        DataMap changes = (DataMap) rows("Kontrahenci", "select * from Kontrahent where Zmiana >= :od and KontrId > :lastkontrid order by KontrId", params);
        changes.put("Zgody", table(DbRows.list(this.connection, "select * from Zgoda where Zmiana >= :od and ZgId > :lastzgid order by ZgId", params, true)));
        return changes;
    }

    /**
     * Customers changed since the given time whose last name starts with the given text (any case).
     */
    DataNode findByLastName(ChangeDate since, String lastName) throws DbException {
        ArrayList params = DbQuery.singleParam("od", since);
        params.add(DbQuery.param("nazwisko", lastName + "%"));
        return rows("Kontrahenci", "select * from Kontrahent where Zmiana >= :od and Nazwisko ilike :nazwisko order by Nazwisko, KontrId", params);
    }

    DataNode getDocumentsChangedSince(ChangeDate since) throws DbException {
        return rows("Dokumenty", "select * from Dok where Zmiana >= :od order by DokId", DbQuery.singleParam("od", since));
    }

    /**
     * Per-currency payments of the documents changed since Params.TimeFrom.
     */
    DataNode getPaymentsChangedSince(DataNode params) throws DbException {
        return rows("Platnosci", "select w.* from DokWaluta w join Dok d on d.DokId = w.DokId where d.Zmiana >= :od order by w.DokId, w.WalId",
                DbQuery.singleParam("od", params.getDate("TimeFrom")));
    }

    DataNode getDiscountsChangedSince(DataNode params) throws DbException {
        return rows("Reguly", "select * from Regula where Zmiana >= :od order by RegulaId", DbQuery.singleParam("od", params.getDate("TimeFrom")));
    }

    /**
     * Per-VAT-rate takings of the documents changed since Params.TimeFrom.
     */
    DataNode getTaxesChangedSince(DataNode params) throws DbException {
        return rows("Stawki", "select r.* from RozbicieDok r join Dok d on d.DokId = r.DokId where d.Zmiana >= :od order by r.DokId, r.Stawka",
                DbQuery.singleParam("od", params.getDate("TimeFrom")));
    }

    // the rows of a query as a table under the given name
    private DataNode rows(String name, String sql, List params) throws DbException {
        DataMap node = new DataMap();
        node.put(name, table(DbRows.list(this.connection, sql, params, true)));
        return node;
    }

    private static JsonArray table(List<DataNode> rows) {
        JsonArray table = new JsonArray(ParamType.STRUCT);
        for (DataNode row : rows) {
            table.add(row);
        }
        return table;
    }

    // ===== B.6 stock and counters, utilities (counters) =====
}
