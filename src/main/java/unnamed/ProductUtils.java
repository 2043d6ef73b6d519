package unnamed;

import java.util.ArrayList;

/**
 * Product lookups and the decoding of product texts for the POS product feed.
 */
class ProductUtils {

    static DataNode getProduct(int towId, DbConnection conn, boolean autoCommit) throws DbException {
        return DbQuery.queryRequired(conn, "select * from Towar where TowId = :towid", DbQuery.singleParam("towid", towId), null,
                "Brak towaru o TowId = " + towId, autoCommit);
    }

    /**
     * The product's status in a shop (TowarSklep.Aktywny); active (1) when the shop lists none.
     */
    static Integer activeStatus(int towId, int branchId, DbConnection conn) throws DbException {
        ArrayList params = DbQuery.newParams();
        params.add(DbQuery.param("towid", towId));
        params.add(DbQuery.param("magid", branchId));
        DataNode row = DbQuery.queryOne(conn, "select Aktywny from TowarSklep where TowId = :towid and MagId = :magid", params, null, false);
        return row == null ? Integer.valueOf(1) : row.getInteger("Aktywny");
    }

    /**
     * Ids of the categories the product belongs to.
     */
    static JsonArray loadCategories(int towId, DbConnection conn, boolean autoCommit) throws DbException {
        JsonArray categories = new JsonArray(ParamType.INTEGER);
        for (DataNode row : DbRows.list(conn, "select KatId from TowarKategoria where TowId = :towid order by KatId", DbQuery.singleParam("towid", towId), autoCommit)) {
            categories.add(row.getInteger("KatId"));
        }
        return categories;
    }

    /**
     * The UTA code written as "@UTA" followed by the code, up to the next space or '@'; "" without one.
     */
    static String extractUtaCode(String text) {
        int start = text.indexOf("@UTA");
        if (start < 0) {
            return "";
        }
        int end = start + 4;
        while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '@') {
            ++end;
        }
        return text.substring(start + 4, end);
    }

    /**
     * Discount ranges of Rezerwa2 ("x;discount;from-to=percent;..."): each field after the second
     * one that reads as "from-to=percent" gives one range.
     */
    static JsonArray parseDiscountRanges(String[] fields) {
        JsonArray ranges = new JsonArray(ParamType.STRUCT);
        for (int i = 2; i < fields.length; i++) {
            String[] parts = fields[i].split("[-=]");
            if (parts.length == 3) {
                try {
                    DataMap range = new DataMap();
                    range.put("Od", DecimalValues.parse(parts[0]).toBigDecimal());
                    range.put("Do", DecimalValues.parse(parts[1]).toBigDecimal());
                    range.put("Rabat", DecimalValues.parse(parts[2]).toBigDecimal());
                    ranges.add(range);
                }
                catch (NumberFormatException e) {
                }
            }
        }
        return ranges;
    }
}
