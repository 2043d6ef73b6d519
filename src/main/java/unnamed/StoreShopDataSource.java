/*
 * Serves the status resource's shops, registers, shop groups, server config and server time. Every
 * reader goes through the private rows helper, which binds the :od and :skip parameters, queries
 * through a connection opened from config and section, and closes that connection again. The
 * public readers then shape the rows: registers become PosRecord objects, shops become a cursor,
 * config rows are folded into one map, and groups and statuses stay plain row lists. The only
 * state is the config and section pair, which copy passes on.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The status resource's shop data over the store database: shops (Sklep), shop groups
 * (GrupySklepow), registers (Kasa) and the server's config (KonfigSerwera). Each read opens its
 * own connection and closes it, as the resource copies of the status requests are never closed.
 */
class StoreShopDataSource implements ShopDataSource {

    /**
     * Passed with section to DbConnection.open on every read.
     */
    private final ConfigStore config;

    private final String section;

    StoreShopDataSource(ConfigStore config, String section) {
        this.config = config;
        this.section = section;
    }

    @Override
    public ShopDataSource copy() {
        // Nothing but config and section is held, so a new instance over the same pair is a full
        // copy.
        return new StoreShopDataSource(this.config, this.section);
    }

    /**
     * The registers (the Kasa table keeps no change time, so changeDate selects nothing), without
     * the head office's when skipStore is set.
     */
    @Override
    public ArrayList getPosList(ChangeDate changeDate, boolean skipStore) throws DbException {
        ArrayList result = new ArrayList();
        // Both joins are left joins, so a register whose MagId has no shop is still listed:
        // coalesce turns its missing Centrala into 0, and skipStore keeps it. TypAplikacji is null
        // for a register without a Pos7_TypAplikacji entry.
        for (DataNode row : rows("select k.KasaId, k.Numer, k.MagId, k.Nazwa, k.Stanowisko, c.Wartosc as TypAplikacji from Kasa k left join Sklep s on (s.MagId = k.MagId) "
                + "left join KasaKonfig c on (c.KasaId = k.KasaId and c.Nazwa = 'Pos7_TypAplikacji') "
                + "where (:skip = 0 or coalesce(s.Centrala, 0) = 0) order by k.Numer", changeDate, skipStore)) {
            result.add(new PosRecord(row));
        }
        return result;
    }

    @Override
    public Cursor getShopList(ChangeDate changeDate, boolean skipStore) throws DbException {
        // Only active shops changed after changeDate are returned; a null date binds time zero in
        // rows.
        return JsonUtils.toCursor(rows("select NrSklepu, Skrot, Miasto from Sklep where Aktywny = 1 and Zmiana > :od "
                + "and (:skip = 0 or Centrala = 0) order by NrSklepu", changeDate, skipStore));
    }

    @Override
    public DataNode getServerTime() throws DbException {
        // The query yields exactly one row. Neither parameter appears in the SQL.
        return rows("select getdate() as ServerTime", null, false).get(0);
    }

    @Override
    public DataNode getServerConfig() {
        DataMap result = new DataMap();
        // Each Nazwa becomes a key of the map, with its Wartosc as the value.
        for (DataNode row : rows("select Nazwa, Wartosc from KonfigSerwera order by Nazwa", null, false)) {
            result.put(row.getString("Nazwa"), row.getString("Wartosc"));
        }
        return result;
    }

    @Override
    public ArrayList getShopGroups() throws DbException {
        // The aliases give the nodes the lowercase keys parnazwa and parwartosc.
        return new ArrayList(rows("select ParNazwa as parnazwa, ParWartosc as parwartosc from GrupySklepow order by ParNazwa", null, false));
    }

    /**
     * The shops changed since localLastUpdate with their last communication.
     */
    @Override
    public ArrayList getShopStatuses(ChangeDate localLastUpdate, boolean skipStore) throws DbException {
        // The left join to Magazyn keeps a shop that has no warehouse, with a null Magazyn.
        return new ArrayList(rows("select S.NrSklepu, S.MagId, S.Nazwa, S.Skrot, S.Miasto, S.Ulica, S.KodPocztowy, S.Telefon, S.Email, S.Region, S.Rola, M.Nazwa as Magazyn, "
                + "S.Aktywny, S.OstatniaKomunikacja, S.Zmiana from Sklep S left join Magazyn M on (M.MagId = S.MagId) where S.Zmiana > :od "
                + "and (:skip = 0 or S.Centrala = 0) order by S.NrSklepu", localLastUpdate, skipStore));
    }

    private List<DataNode> rows(String sql, ChangeDate since, boolean skipStore) throws DbException {
        // A null since is bound as DateTimeFactory.of(0L), so "Zmiana > :od" admits every row
        // later than that point.
        ArrayList params = DbQuery.singleParam("od", since == null ? DateTimeFactory.of(0L) : since);
        // The SQL tests :skip = 0. True binds 1, which leaves only the Centrala condition, so
        // head-office rows are dropped.
        params.add(DbQuery.param("skip", skipStore ? 1 : 0));
        DbConnection connection = DbConnection.open(this.config, this.section);
        try {
            return DbRows.list(connection, sql, params, true);
        } finally {
            connection.close();
        }
    }


    /**
     * A register as the status resource sends it: PosNumber, PosId (its KasaId) and PosAdvance
     * (number, name, warehouse, application type of its last session, date).
     */
    private static class PosRecord implements ReceiptData {
        private final DataNode row;
        /**
         * Stays null until setDate is called, and getParams sends it as it is.
         */
        private ChangeDate date = null;
        /**
         * Starts as the text of Numer, for example 12 gives "12". setNumber can replace it, while
         * getAmount and PosNumber keep reading Numer from the row.
         */
        private String number;

        PosRecord(DataNode row) {
            this.row = row;
            this.number = String.valueOf(row.getInt("Numer"));
        }

        @Override
        public String getNumber() {
            return this.number;
        }

        @Override
        public String getCashier() {
            return null;
        }

        @Override
        public String getTitle() {
            return this.row.getString("Nazwa");
        }

        @Override
        public ChangeDate getDate() {
            return this.date;
        }

        @Override
        public Integer getCount() {
            return null;
        }

        @Override
        public DataNode getParams() {
            DataMap advance = new DataMap();
            advance.put("PosNumber", this.row.getInteger("Numer"));
            advance.put("Name", this.row.getString("Nazwa"));
            advance.put("ShopId", this.row.getInteger("MagId"));
            advance.put("TypeName", this.row.getString("TypAplikacji"));
            advance.put("Date", this.date);
            return advance;
        }

        @Override
        public ItemList getItems() {
            // The single entry, KasaId, is how the register's PosId travels.
            ItemList ids = new ItemList();
            ids.add(this.row.getInteger("KasaId"));
            return ids;
        }

        @Override
        public Integer getAmount() {
            // The register number, not a money amount.
            return this.row.getInteger("Numer");
        }

        @Override
        public String getCode() {
            return this.row.getString("Stanowisko");
        }

        @Override
        public void setDate(ChangeDate date) {
            this.date = date;
        }

        @Override
        public boolean isPaid() {
            return false;
        }

        @Override
        public void setNumber(String number) {
            this.number = number;
        }

        @Override
        public String getLabel() {
            return this.row.getString("Nazwa");
        }
    }
}
