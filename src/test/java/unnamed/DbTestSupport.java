package unnamed;

/**
 * Connections to the test database of src/test/resources/db.conf (or the config file named by the
 * system property db.conf), and a fresh schema.
 */
class DbTestSupport {

    static DbConnection open() {
        return DbConnection.open(ConfigLoader.load(System.getProperty("db.conf", DbTestSupport.class.getResource("/db.conf").getPath())), "Database");
    }

    static void createSchema() {
        DbConnection conn = open();
        try {
            DbSchema.create(conn);
        }
        finally {
            conn.close();
        }
    }
}
