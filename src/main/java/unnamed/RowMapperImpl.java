package unnamed;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Default mapper: every column of the row under its label.
 */
public class RowMapperImpl implements RowMapper {

    @Override
    public DataNode map(ResultSet rs) throws SQLException {
        DataMap row = new DataMap();
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); ++i) {
            row.put(meta.getColumnLabel(i), rs.getObject(i));
        }
        return row;
    }
}
