package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates the store database from schema.sql (tables are dropped and created anew), or another
 * database from its own schema file.
 * Run: java unnamed.DbSchema config-file [section [schema resource]], section Database and
 * /schema.sql by default.
 */
public class DbSchema {

    public static void create(DbConnection conn) throws DbException {
        create(conn, "/schema.sql");
    }

    public static void create(DbConnection conn, String resource) throws DbException {
        try (InputStream in = DbSchema.class.getResourceAsStream(resource);
             Statement stmt = conn.getConnection().createStatement()) {
            stmt.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            conn.commit();
        }
        catch (IOException | SQLException ex) {
            conn.rollback();
            throw new DbException("Błąd tworzenia bazy danych: " + ex.getMessage(), ex);
        }
    }

    public static void main(String[] args) {
        DbConnection conn = DbConnection.open(ConfigLoader.load(args[0]), args.length > 1 ? args[1] : "Database");
        try {
            create(conn, args.length > 2 ? args[2] : "/schema.sql");
        }
        finally {
            conn.close();
        }
    }
}
