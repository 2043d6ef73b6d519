package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.postgresql.PGConnection;
import org.postgresql.jdbc.AutoSave;

/**
 * One JDBC connection in manual-commit mode. Statements run in the open transaction until
 * commit() or rollback(); begin() first commits whatever is still pending. On PostgreSQL a failed
 * statement undoes only itself and the transaction goes on, as on the store's own database.
 */
public class DbConnection {

    private final Connection connection;

    private final DbType dbType;

    public DbConnection(Connection connection, DbType dbType) {
        try {
            connection.setAutoCommit(false);
            if (dbType == DbType.POSTGRESQL) {
                connection.unwrap(PGConnection.class).setAutosave(AutoSave.ALWAYS);
            }
        }
        catch (SQLException ex) {
            throw new DbException(ex.getMessage(), ex);
        }
        this.connection = connection;
        this.dbType = dbType;
    }

    /**
     * Opens the store database named in the given config section (keys Host, Port, Database,
     * User, Password).
     */
    public static DbConnection open(ConfigStore config, String section) throws DbException {
        try {
            String url = "jdbc:postgresql://" + config.readString(section, "Host") + ":"
                    + config.readIntOrDefault(section, "Port", 5432) + "/" + config.readString(section, "Database");
            Connection connection = DriverManager.getConnection(url, config.readString(section, "User"),
                    config.readString(section, "Password"));
            return new DbConnection(connection, DbType.POSTGRESQL);
        }
        catch (ConfigException ex) {
            throw new DbException("Brak ustawień bazy danych w sekcji " + section + ": " + ex.getMessage(), ex);
        }
        catch (SQLException ex) {
            throw new DbException("Błąd połączenia z bazą danych: " + ex.getMessage(), ex);
        }
    }

    public Connection getConnection() {
        return this.connection;
    }

    public DbType getDbType() {
        return this.dbType;
    }

    /**
     * Suffix that makes an insert hand back the key it generated (first column of the row).
     */
    public String getGeneratedKeysClause() {
        return " RETURNING *";
    }

    public void begin() throws DbBeginException, DbCommitException {
        try {
            if (this.connection.isClosed()) {
                throw new SQLException("Połączenie z bazą danych jest zamknięte");
            }
        }
        catch (SQLException ex) {
            throw new DbBeginException(ex.getMessage(), ex);
        }
        this.commit();
    }

    public void commit() throws DbCommitException {
        try {
            this.connection.commit();
        }
        catch (SQLException ex) {
            throw new DbCommitException(ex.getMessage(), ex);
        }
    }

    public void rollback() throws DbCommitException {
        try {
            this.connection.rollback();
        }
        catch (SQLException ex) {
            throw new DbCommitException(ex.getMessage(), ex);
        }
    }

    /**
     * Closes the connection; work not committed is dropped.
     */
    public void close() {
        try {
            this.connection.close();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
}
