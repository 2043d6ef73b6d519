/*
 * Looks up the two comment lines of one document item, matched by document, position, product and
 * Znaczenie kind, and holds them read-only.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The two comment lines of a document item of a product (TekstPozDok: Tekst, Tekst2).
 */
class ItemComment {

    private final String comment1;

    private final String comment2;

    private ItemComment(DataNode row) {
        this.comment1 = row.getString("Tekst");
        this.comment2 = row.getString("Tekst2");
    }

    static ItemComment find(int docId, int index, int productId, int kind, DbConnection conn, boolean autoCommit) throws DbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("dokid", docId));
        params.add(DbQuery.param("kolejnosc", index));
        params.add(DbQuery.param("towid", productId));
        params.add(DbQuery.param("znaczenie", kind));
        DataNode row = DbQuery.queryOne(conn, "select Tekst, Tekst2 from TekstPozDok where DokId = :dokid and Kolejnosc = :kolejnosc and TowId = :towid and Znaczenie = :znaczenie",
                params, null, autoCommit);
        // With no matching TekstPozDok row the result is null rather than an empty comment, so
        // callers must test it.
        return row == null ? null : new ItemComment(row);
    }

    String getComment1() {
        return this.comment1;
    }

    String getComment2() {
        return this.comment2;
    }
}
