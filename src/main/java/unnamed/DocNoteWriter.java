package unnamed;

import java.util.ArrayList;

/**
 * Text notes of a document (TekstDok), one per kind (Znaczenie).
 */
class DocNoteWriter {

    private static ArrayList keyParams(int docId, int kind) {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("dokid", docId));
        params.add(DbQuery.param("znaczenie", kind));
        return params;
    }

    /**
     * The note row, or null when the document has no note of that kind.
     */
    static DataNode findNote(int docId, int kind, DbConnection conn, boolean autoCommit) throws DbException {
        return DbQuery.queryOne(conn, "select * from TekstDok where DokId = :dokid and Znaczenie = :znaczenie",
                keyParams(docId, kind), null, autoCommit);
    }

    /**
     * Replaces the document's note of that kind with the text.
     */
    static void write(int docId, int kind, String text, DbConnection conn, boolean autoCommit) throws DbException {
        delete(conn, docId, kind, false);
        ArrayList params = keyParams(docId, kind);
        params.add(DbQuery.param("tekst", text));
        DbQuery.execute(conn, "insert into TekstDok (DokId, Znaczenie, Tekst) values (:dokid, :znaczenie, :tekst)", params, "", autoCommit);
    }

    /**
     * Removes the document's note of that kind.
     */
    static void delete(DbConnection conn, int docId, int kind, boolean autoCommit) throws DbException {
        DbQuery.execute(conn, "delete from TekstDok where DokId = :dokid and Znaczenie = :znaczenie", keyParams(docId, kind), "", autoCommit);
    }
}
