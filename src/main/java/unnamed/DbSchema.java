package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates the store database from schema.sql (tables are dropped and created anew).
 * Run: java unnamed.DbSchema config-file [section], section Database by default.
 */
public class DbSchema {

    public static void create(DbConnection conn) throws DbException {
        try (InputStream in = DbSchema.class.getResourceAsStream("/schema.sql");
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
            create(conn);
        }
        finally {
            conn.close();
        }
    }
}
