package unnamed;

/**
 * Kind of database server behind a DbConnection; SQL that differs per server asks for it.
 */
public enum DbType {
    MS_SQL_SERVER,
    POSTGRESQL
}
