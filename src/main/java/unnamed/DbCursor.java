package unnamed;

/**
 * Rows of a database query, read forward: next() moves to the following row and tells whether
 * there is one, current() (also getRow()) gives that row.
 */
public interface DbCursor {

    boolean next();

    DataNode current();

    DataNode getRow();

    void close();
}
