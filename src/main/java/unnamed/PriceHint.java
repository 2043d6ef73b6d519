package unnamed;

import java.util.ArrayList;

/**
 * A note of one kind on a document item (TekstPozDok), e.g. a changed retail price.
 */
class PriceHint {

    private final String value;

    PriceHint(String value) {
        this.value = value;
    }

    /**
     * The note, or null when the item has none of that kind.
     */
    static PriceHint find(int docId, int index, int kind, DbConnection conn, boolean autoCommit) throws DbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("dokid", docId));
        params.add(DbQuery.param("kolejnosc", index));
        params.add(DbQuery.param("znaczenie", kind));
        DataNode row = DbQuery.queryOne(conn, "select Tekst from TekstPozDok where DokId = :dokid and Kolejnosc = :kolejnosc and Znaczenie = :znaczenie",
                params, null, autoCommit);
        return row == null ? null : new PriceHint(row.getString("Tekst"));
    }

    String getValue() {
        return this.value;
    }
}
