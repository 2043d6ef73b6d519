package unnamed;

import java.nio.charset.StandardCharsets;
import java.sql.Statement;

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

    /** Runs SQL text (one or more statements) on the test database and commits it. */
    static void sql(String sql) throws Exception {
        DbConnection conn = open();
        try (Statement stmt = conn.getConnection().createStatement()) {
            stmt.execute(sql);
            conn.commit();
        }
        finally {
            conn.close();
        }
    }

    /** Runs a SQL file of the test resources (e.g. "/master-data.sql"). */
    static void script(String resource) throws Exception {
        sql(new String(DbTestSupport.class.getResourceAsStream(resource).readAllBytes(), StandardCharsets.UTF_8));
    }
}
