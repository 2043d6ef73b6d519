package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A Record kept in one table under its key columns; an identity column, when there is one, gets
 * its value from the insert.
 */
abstract class TableRecord extends Record {

    private final String table;

    private final String identity;

    private final String[] keys;

    TableRecord(String table, String identity, String... keys) {
        this.table = table;
        this.identity = identity;
        this.keys = keys;
    }

    /**
     * With update set, an existing row of the keys is updated; otherwise (or when there is none) the
     * record is inserted.
     */
    void save(boolean update, DbConnection conn, boolean autoCommit) throws DbException {
        if (update && this.exists(conn)) {
            this.update(conn, false);
        }
        else {
            String[] generated = this.identity == null ? new String[0] : new String[] {this.identity};
            int id = DbQuery.execute(conn, this.buildInsertSql(this.table, this.changeColumns(), generated), this.buildParams(false),
                    this.identity == null ? "" : conn.getGeneratedKeysClause(), false);
            if (this.identity != null && this.isNull(this.identity)) {
                this.setInteger(this.identity, id);
            }
        }
        this.markSaved();
        if (autoCommit) {
            conn.commit();
        }
    }

    void insert(DbConnection conn) throws DbException {
        this.save(false, conn, false);
    }

    /**
     * Writes the fields changed since the record was read or saved.
     */
    void update(DbConnection conn, boolean autoCommit) throws DbException {
        if (this.hasChanges()) {
            DbQuery.execute(conn, this.buildUpdateSql(true, this.table, this.keys, this.changeColumns()), this.buildKeyParams(true, this.keys), "", false);
        }
        this.markSaved();
        if (autoCommit) {
            conn.commit();
        }
    }

    /**
     * Columns set to the time of each save.
     */
    String[] changeColumns() {
        return new String[0];
    }

    private boolean exists(DbConnection conn) throws DbException {
        StringBuilder where = new StringBuilder();
        for (String key : this.keys) {
            if (this.isNull(key)) {
                return false;
            }
            where.append(where.length() > 0 ? " and " : "").append(key).append(" = :d").append(key);
        }
        return DbQuery.queryOne(conn, "select 1 as n from " + this.table + " where " + where, this.buildKeyParams(false, this.keys), null, false) != null;
    }

    /**
     * The rows of a table whose columns have the given values (name, value pairs).
     */
    static List<DataNode> rows(DbConnection conn, String table, boolean autoCommit, Object... columns) throws DbException {
        ArrayList params = DbQuery.newParams();
        return DbRows.list(conn, "select * from " + table + " where " + where(params, columns), params, autoCommit);
    }

    /**
     * The records made of the rows of a table whose columns have the given values.
     */
    static <T extends TableRecord> ArrayList<T> load(DbConnection conn, String table, Function<DataNode, T> make, boolean autoCommit, Object... columns) throws DbException {
        ArrayList<T> records = new ArrayList<T>();
        for (DataNode row : rows(conn, table, autoCommit, columns)) {
            T record = make.apply(row);
            record.markSaved();
            records.add(record);
        }
        return records;
    }

    /**
     * Deletes the rows of a table whose columns have the given values (name, value pairs).
     */
    static void delete(DbConnection conn, String table, boolean autoCommit, Object... columns) throws DbException {
        ArrayList params = DbQuery.newParams();
        DbQuery.execute(conn, "delete from " + table + " where " + where(params, columns), params, "", autoCommit);
    }

    private static String where(ArrayList params, Object... columns) {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < columns.length; i += 2) {
            where.append(where.length() > 0 ? " and " : "").append(columns[i]).append(" = :").append(columns[i]);
            params.add(DbQuery.param((String) columns[i], columns[i + 1]));
        }
        return where.toString();
    }
}
