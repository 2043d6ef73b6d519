/*
 * Keeps a working set of per-product rows keyed by TowId, starting from the document's stored
 * items. addItems adds each receipt's items into those rows. write rebuilds PozDok and RozbicieDok
 * from the rows for the session's document. A caller adds items, writes, and then either calls
 * clear, so the result becomes the base, or discard, so the rows return to the last base.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The items of the day's sales document (PozDok), one row per product summing the quantities and
 * values of the day's receipts, and its VAT summary (RozbicieDok). clear keeps what was added as
 * the state to go back to, discard goes back to it.
 */
class ItemsImporter {

    private final ImportSession session;

    /**
     * The base that discard returns to. It starts as the stored items, each a separate DataMap
     * keyed by its TowId.
     */
    private LinkedHashMap<Integer, DataMap> saved = new LinkedHashMap<Integer, DataMap>();

    /**
     * Working rows in insertion order. That order is also the order write inserts them.
     */
    private LinkedHashMap<Integer, DataMap> rows;

    ItemsImporter(ImportSession session, DataArray storedItems) {
        this.session = session;
        for (int i = 0; i < storedItems.size(); i++) {
            DataMap row = JsonUtils.toDataMap((DataNode) storedItems.get(i));
            // A second stored row with the same TowId replaces the first and keeps the first one's
            // place in the map.
            this.saved.put(row.getInteger("TowId"), row);
        }
        // rows gets its own DataMap objects, so puts into the working rows leave the maps in saved
        // unchanged.
        this.rows = copy(this.saved);
    }

    void addItems(DataArray items, ItemsContext ctx, DbConnection conn) throws DataException {
        for (int i = 0; i < items.size(); i++) {
            DataNode item = (DataNode) items.get(i);
            int productId = ctx.productId(item);
            DataMap row = this.rows.get(productId);
            if (row == null) {
                row = new DataMap();
                row.put("TowId", productId);
                // The new row is numbered one past the current count, read before the put: with
                // three products already present, it gets Kolejnosc 4.
                row.put("Kolejnosc", this.rows.size() + 1);
                row.put("IloscPlus", BigDecimal.ZERO);
                row.put("IloscMinus", BigDecimal.ZERO);
                row.put("Wartosc", BigDecimal.ZERO);
                this.rows.put(productId, row);
            }
            // A sale adds to IloscMinus and anything else adds to IloscPlus. For example, a sale
            // of 2 onto IloscMinus 3 gives 5.
            row.put(ctx.isSale() ? "IloscMinus" : "IloscPlus", row.getDecimal(ctx.isSale() ? "IloscMinus" : "IloscPlus").add(item.getDecimal("quantity")));
            row.put("Wartosc", row.getDecimal("Wartosc").add(item.getDecimal("totalbrutto")));
            // These three columns take the values of the last item added for the product, not a
            // sum.
            row.put("CenaDet", item.getDecimal("price"));
            // Price after discount is the item's gross total divided by its quantity, rounded half
            // up to 2 places: 10.00 / 3 gives 3.33.
            row.put("CenaPoRab", item.getDecimal("totalbrutto").divide(item.getDecimal("quantity"), 2, RoundingMode.HALF_UP));
            row.put("Stawka", Integer.parseInt(item.getText("VatRateExtId").trim()));
        }
    }

    /**
     * Replaces the document's items and VAT rows with the current ones.
     */
    void write(DbConnection conn) throws DbException, DataException {
        int docId = this.session.document.getDocId();
        ArrayList docParams = DbQuery.singleParam("dokid", docId);
        // Both tables are emptied for the document first, so writing twice leaves one set of rows,
        // not a doubled one.
        DbQuery.execute(conn, "delete from PozDok where DokId = :dokid", docParams, "", false);
        DbQuery.execute(conn, "delete from RozbicieDok where DokId = :dokid", docParams, "", false);
        VatSummary summary = new VatSummary();
        for (DataMap row : this.rows.values()) {
            // A fresh parameter list is made for each row, because the column parameters are
            // appended to it.
            ArrayList params = DbQuery.singleParam("dokid", docId);
            for (String name : new String[] {"Kolejnosc", "TowId", "IloscPlus", "IloscMinus", "Wartosc", "CenaDet", "CenaPoRab", "Stawka"}) {
                params.add(DbQuery.param(name, row.get(name)));
            }
            DbQuery.execute(conn, "insert into PozDok (DokId, Kolejnosc, TowId, IloscPlus, IloscMinus, Wartosc, CenaDet, CenaPoRab, Stawka) "
                    + "values (:dokid, :Kolejnosc, :TowId, :IloscPlus, :IloscMinus, :Wartosc, :CenaDet, :CenaPoRab, :Stawka)", params, "", false);
            int rate = row.getInt("Stawka");
            BigDecimal brutto = row.getDecimal("Wartosc");
            // rates below zero (deposits) carry no VAT
            BigDecimal netto = rate <= 0 ? brutto : brutto.multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(100 + rate), 2, RoundingMode.HALF_UP);
            // The same net and tax are passed for both the plain pair and the Det pair of amounts.
            summary.addAmounts(docId, rate, netto, brutto.subtract(netto), netto, brutto.subtract(netto));
        }
        for (DataNode line : summary.getEntries()) {
            ArrayList params = DbQuery.newParams();
            for (String name : new String[] {"DokId", "Stawka", "Netto", "Podatek", "NettoDet", "PodatekDet"}) {
                params.add(DbQuery.param(name, line.get(name)));
            }
            DbQuery.execute(conn, "insert into RozbicieDok (DokId, Stawka, Netto, Podatek, NettoDet, PodatekDet) values (:DokId, :Stawka, :Netto, :Podatek, :NettoDet, :PodatekDet)",
                    params, "", false);
        }
    }

    void clear() {
        // The base becomes a copy of the working rows, so a later discard returns to this point.
        this.saved = copy(this.rows);
    }

    void discard() {
        // Drops everything added since construction or the last clear.
        this.rows = copy(this.saved);
    }

    private static LinkedHashMap<Integer, DataMap> copy(LinkedHashMap<Integer, DataMap> source) {
        LinkedHashMap<Integer, DataMap> result = new LinkedHashMap<Integer, DataMap>();
        // The copy keeps the key order. Each row becomes a new map, but its values are shared with
        // the source.
        for (Map.Entry<Integer, DataMap> entry : source.entrySet()) {
            result.put(entry.getKey(), JsonUtils.toDataMap(entry.getValue()));
        }
        return result;
    }
}
