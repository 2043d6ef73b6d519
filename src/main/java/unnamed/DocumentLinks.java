package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Links between documents (Zaleznosc: DokId tied to PowDokId).
 */
class DocumentLinks {

    /**
     * The first document the given one is tied to, or null.
     */
    static Integer getConnectedDocumentId(int docId, DbConnection conn, boolean autoCommit) throws DbException {
        DataNode row = DbQuery.queryOne(conn, "select PowDokId from Zaleznosc where DokId = :dokid order by PowDokId",
                DbQuery.singleParam("dokid", docId), null, autoCommit);
        return row == null ? null : row.getInteger("PowDokId");
    }

    /**
     * Document types (TypDok) of the documents tied to the given one.
     */
    static List<Integer> getConnectedDocuments(int docId, DbConnection conn, boolean autoCommit) throws DbException {
        List<Integer> types = new ArrayList<Integer>();
        for (DataNode row : DbRows.list(conn, "select D.TypDok from Zaleznosc Z join Dok D on (D.DokId = Z.PowDokId) where Z.DokId = :dokid order by Z.PowDokId",
                DbQuery.singleParam("dokid", docId), autoCommit)) {
            types.add(row.getInteger("TypDok"));
        }
        return types;
    }
}
