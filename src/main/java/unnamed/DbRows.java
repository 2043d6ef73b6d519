package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Wszystkie wiersze zapytania jako lista.
 */
class DbRows {
   static List<DataNode> list(DbConnection con, String sql, List params, boolean autoCommit) {
      ArrayList<DataNode> rows = new ArrayList<>();
      DbCursor cursor = DbQuery.query(con, sql, params, null, autoCommit);
      while (cursor.next()) {
         rows.add(cursor.current());
      }
      cursor.close();
      return rows;
   }
}
