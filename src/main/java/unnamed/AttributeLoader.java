/*
 * Reads all attribute rows of one product and keeps only the wanted columns, keyed by column
 * number as text.
 */
package unnamed;

import java.util.HashMap;

/**
 * Text attributes of a product (AtrybutTowaru), keyed by their column code as text.
 */
class AttributeLoader {

    static HashMap<String, String> loadAttributes(DbConnection conn, int towId, int[] columns, boolean autoCommit) throws DbException {
        HashMap<String, String> values = new HashMap<String, String>();
        for (DataNode row : DbRows.list(conn, "select Kolumna, Wartosc from AtrybutTowaru where TowId = :towid", DbQuery.singleParam("towid", towId), autoCommit)) {
            // A column listed twice is stored once; with several rows for one column, the last row
            // read wins, e.g. columns {4} gives key "4".
            for (int column : columns) {
                if (column == row.getInt("Kolumna")) {
                    values.put(Integer.toString(column), row.getString("Wartosc"));
                }
            }
        }
        return values;
    }
}
