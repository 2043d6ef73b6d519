package unnamed;

/**
 * Gives connections to the store database described by one config section, and runs their
 * transactions.
 */
public class DbSession {

    private final ConfigStore config;

    private final String section;

    public DbSession(ConfigStore config, String section) {
        this.config = config;
        this.section = section;
    }

    /**
     * A new connection on each call; the caller closes it.
     */
    public DbConnection getConnection() throws DbException {
        return DbConnection.open(this.config, this.section);
    }

    public void beginTransaction(DbConnection conn) throws DbBeginException, DbCommitException {
        conn.begin();
    }

    public void commit(DbConnection conn) throws DbCommitException {
        conn.commit();
    }

    public void rollback(DbConnection conn) throws DbCommitException {
        conn.rollback();
    }

    /**
     * Whether the store keeps licence plates per customer card (key CardLicensePlates).
     */
    public boolean usesCardLicensePlates() {
        return this.config.readBooleanOrDefault(this.section, "CardLicensePlates", false);
    }
}
