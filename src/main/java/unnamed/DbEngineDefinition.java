package unnamed;

/**
 * A database engine of the admin database (table SilnikiBazDanych): the kind of server and its
 * host (host or host:port) that the accounts' store databases live on.
 */
class DbEngineDefinition {

    static final int ENGINE_SQL_SERVER = 1;

    static final int ENGINE_MARIADB = 2;

    static final int ENGINE_POSTGRESQL = 3;

    private final Integer engineType;

    private final String host;

    DbEngineDefinition(DataNode row) {
        this.engineType = row.getInteger("TypSilnika");
        this.host = row.getString("Host");
    }

    Integer getEngineType() {
        return this.engineType;
    }

    String getHost() {
        return this.host;
    }
}
