/*
 * Holds a single DbConnection that stays null until open() and runs named-parameter SQL against
 * it. All methods that query need open() first. Single-row reads go through row(), which gives the
 * first row or null, and each finder wraps that row in a typed object or returns null. Register
 * lookups build on the REGISTER prefix and accountParams, and register() appends an Id order, so
 * when several rows match, the lowest Id wins.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The CMarket admin database of the cloud-POS accounts (admin-schema.sql): accounts, their
 * subscriptions, serialization parameters and servers, database engines and the accounts'
 * registers. One connection per instance, opened by open() and given up by close(); copy() makes
 * an instance with its own connection. Every write is committed at once.
 */
class CMarketDatabase {

    /**
     * Any condition appended here must start with " and", and the params must carry bazaid because
     * the prefix always names it.
     */
    private static final String REGISTER = "select * from Kasy where BazaId = :bazaid";

    private final ConfigStore config;

    private final String section;

    /**
     * Null means not open; close() resets it so a later open() connects again.
     */
    private DbConnection connection = null;

    /**
     * The database is the one of the given config section (keys Host, Port, Database, User,
     * Password); nothing is opened yet.
     */
    CMarketDatabase(ConfigStore config, String section) {
        this.config = config;
        this.section = section;
    }

    CMarketDatabase copy() {
        return new CMarketDatabase(this.config, this.section);
    }

    /**
     * Calling open() while a connection is held does nothing, so repeated calls keep one
     * connection.
     */
    void open() throws DbException {
        if (this.connection == null) {
            this.connection = DbConnection.open(this.config, this.section);
        }
    }

    void close() {
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }

    boolean isConnected() {
        return this.connection != null;
    }

    /**
     * The time comes from the database session's localtimestamp, not from this machine's clock.
     */
    ChangeDate getServerTime() throws DbException {
        return DateTimeFactory.of(row("select localtimestamp as czas", DbQuery.newParams()).getDate("czas"));
    }

    DbAccount findAccountByName(String accountName) throws DbException {
        DataNode row = row("select * from BazyDanych where NazwaKonta = :nazwa", DbQuery.singleParam("nazwa", accountName));
        return row == null ? null : new DbAccount(row);
    }

    DbAccount findAccountById(int accountId) throws DbException {
        DataNode row = row("select * from BazyDanych where Id = :id", DbQuery.singleParam("id", accountId));
        return row == null ? null : new DbAccount(row);
    }

    DbEngineDefinition getEngineDefinition(int engineId) throws DbException {
        DataNode row = row("select * from SilnikiBazDanych where Id = :id", DbQuery.singleParam("id", engineId));
        return row == null ? null : new DbEngineDefinition(row);
    }

    Subscription getSubscription(Integer accountId) throws DbException {
        DataNode row = row("select * from Subskrypcje where BazaId = :bazaid", DbQuery.singleParam("bazaid", accountId));
        return row == null ? null : new Subscription(row);
    }

    /**
     * The result is sorted by Grupa, then Nazwa, and is an empty array when the account has no
     * parameters.
     */
    SerializationParam[] getSerializationParams(Integer accountId) throws DbException {
        List<DataNode> rows = DbRows.list(this.connection, "select * from ParametrySerializacji where BazaId = :bazaid order by Grupa, Nazwa",
                DbQuery.singleParam("bazaid", accountId), true);
        SerializationParam[] params = new SerializationParam[rows.size()];
        for (int i = 0; i < params.length; ++i) {
            params[i] = new SerializationParam(rows.get(i));
        }
        return params;
    }

    /**
     * The number of PcPos7 registers the account's serialization allows (ModulyDod/IloscKasPos7,
     * the parameter registration checks); 0 without it.
     */
    int getAllowedPos7Count(int accountId) throws DbException {
        // A Wartosc that is not an integer after trimming throws NumberFormatException instead of
        // DbException.
        DataNode row = row("select Wartosc from ParametrySerializacji where BazaId = :bazaid and Grupa = 'ModulyDod' and Nazwa = 'IloscKasPos7'",
                DbQuery.singleParam("bazaid", accountId));
        return row == null ? 0 : Integer.parseInt(row.getString("Wartosc").trim());
    }

    ServerEndpoint getScServer(Integer serverId) throws DbException {
        DataNode row = row("select * from Scserwery where Id = :id", DbQuery.singleParam("id", serverId));
        return row == null ? null : new ServerEndpoint(row);
    }

    PclServer getPclServer(Integer serverId) throws DbException {
        DataNode row = row("select * from PclSerwery where Id = :id", DbQuery.singleParam("id", serverId));
        return row == null ? null : new PclServer(row);
    }

    CashRegister getCashRegister(int id) throws DbException {
        return register("select * from Kasy where Id = :id", DbQuery.singleParam("id", id));
    }

    /**
     * Numer is compared as text, so "07" and "7" do not match.
     */
    CashRegister findRegisteredCashRegister(int accountId, String number) throws DbException {
        return register(REGISTER + " and Numer = :numer and Zarejestrowana = 1", accountParams(accountId, "numer", number));
    }

    CashRegister findUnregisteredCashRegister(int accountId, String number) throws DbException {
        return register(REGISTER + " and Numer = :numer and Zarejestrowana = 0", accountParams(accountId, "numer", number));
    }

    CashRegister findCashRegisterByEcr(int accountId, String ecr) throws DbException {
        return register(REGISTER + " and NumerEcr = :ecr", accountParams(accountId, "ecr", ecr));
    }

    CashRegister findCashRegisterByDeviceId(int accountId, String deviceId) throws DbException {
        return register(REGISTER + " and IdUrzadzenia = :urzadzenie", accountParams(accountId, "urzadzenie", deviceId));
    }

    CashRegister findCashRegisterByKasaId(int accountId, Integer kasaId) throws DbException {
        return register(REGISTER + " and KasaId = :kasaid", accountParams(accountId, "kasaid", kasaId));
    }

    /**
     * A new, unregistered register of the account, numbered one above the account's highest number.
     */
    CashRegister createCashRegister(int accountId, String deviceId, String ecr) throws DbException {
        ArrayList params = accountParams(accountId, "urzadzenie", deviceId);
        params.add(DbQuery.param("ecr", ecr));
        // The new Numer is worked out inside the insert as the account's highest Numer read as an
        // integer, plus one. For numbers "3" and "12" it gives "13", because the compare is
        // numeric. The aggregate yields one row even for an account with no registers, so the
        // first one gets "1". A Numer that is not an integer makes the cast fail. Because of
        // "returning *", the inserted row comes back.
        DataNode row = DbQuery.queryOne(this.connection, "insert into Kasy (BazaId, Numer, IdUrzadzenia, NumerEcr) select :bazaid, "
                + "cast(coalesce(max(cast(Numer as int)), 0) + 1 as varchar), :urzadzenie, :ecr from Kasy where BazaId = :bazaid returning *", params, null, true);
        return new CashRegister(row);
    }

    /**
     * register.params() must supply id and every named value below. A null value clears that
     * column.
     */
    void updateCashRegister(CashRegister register) throws DbException {
        DbQuery.execute(this.connection, "update Kasy set KasaId = :kasaid, IdUrzadzenia = :idurzadzenia, NumerEcr = :numerecr, "
                + "TypAplikacji = :typaplikacji, NrWersji = :nrwersji, NipDealera = :nipdealera, OstKomunikacja = :ostkomunikacja, "
                + "OstArchiwum = :ostarchiwum where Id = :id", register.params(), "", true);
    }

    void registerCashRegister(CashRegister register) throws DbException {
        // Only the registration flag changes; Status stays as it was.
        DbQuery.execute(this.connection, "update Kasy set Zarejestrowana = 1 where Id = :id", DbQuery.singleParam("id", register.getId()), "", true);
    }

    /**
     * Unregisters the register; its data exchange counts as not started again.
     */
    void detachCashRegister(CashRegister register) throws DbException {
        DbQuery.execute(this.connection, "update Kasy set Zarejestrowana = 0, Status = 1 where Id = :id", DbQuery.singleParam("id", register.getId()), "", true);
    }

    /**
     * Registered registers of the account with the given application type.
     */
    int countCashRegisters(int accountId, String applicationType) throws DbException {
        // count() adds the account condition itself, so callers give only the extra condition.
        return count("Zarejestrowana = 1 and TypAplikacji = :typ", accountParams(accountId, "typ", applicationType));
    }

    /**
     * Registered registers of the account whose data exchange runs.
     */
    int countActiveCashRegisters(int accountId) throws DbException {
        return count("Zarejestrowana = 1 and Status = 2", DbQuery.singleParam("bazaid", accountId));
    }

    /**
     * Marks the register's data exchange as started; gives the number of registers the
     * subscription still allows.
     */
    int startExchange(CashRegister register, Subscription subscription) throws DbException {
        // Status is set to 2 before counting, so this register is part of the count. A limit of 5
        // with 3 active registers, this one included, gives 2. The result goes negative when more
        // are active than allowed, and the update stays written either way.
        DbQuery.execute(this.connection, "update Kasy set Status = 2 where Id = :id", DbQuery.singleParam("id", register.getId()), "", true);
        return subscription.getCashRegisterLimit().intValue() - countActiveCashRegisters(register.getAccountId().intValue());
    }

    private DataNode row(String sql, ArrayList params) throws DbException {
        return DbQuery.queryOne(this.connection, sql, params, null, true);
    }

    private CashRegister register(String sql, ArrayList params) throws DbException {
        // Ordering by Id makes the lowest Id win among several matches.
        DataNode row = row(sql + " order by Id", params);
        return row == null ? null : new CashRegister(row);
    }

    private int count(String condition, ArrayList params) throws DbException {
        // count(*) always returns one row, so getInt never meets a missing row here.
        return row("select count(*) as ile from Kasy where BazaId = :bazaid and " + condition, params).getInt("ile");
    }

    /**
     * Returns the list for further additions: bazaid plus one named parameter. createCashRegister
     * adds a third.
     */
    private static ArrayList accountParams(int accountId, String name, Object value) {
        ArrayList params = DbQuery.singleParam("bazaid", accountId);
        params.add(DbQuery.param(name, value));
        return params;
    }
}
