package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the result set's current row into a node.
 */
public interface RowMapper {

    DataNode map(ResultSet rs) throws SQLException;
}
