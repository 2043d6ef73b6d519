package unnamed;

/**
 * Special prices of a product (CenaSpecjalna): retail, wholesale, night and extra, in that order;
 * none when the product has no special prices.
 */
class PriceLookup {

    static DecimalValue[] getPrices(int towId, DbConnection conn, boolean autoCommit) throws DbException {
        DataNode row = DbQuery.queryOne(conn, "select CenaDet, CenaHurt, CenaNoc, CenaDod from CenaSpecjalna where TowId = :towid",
                DbQuery.singleParam("towid", towId), null, autoCommit);
        if (row == null) {
            return new DecimalValue[0];
        }
        return new DecimalValue[]{DecimalValues.of(row.getDecimal("CenaDet")), DecimalValues.of(row.getDecimal("CenaHurt")),
                DecimalValues.of(row.getDecimal("CenaNoc")), DecimalValues.of(row.getDecimal("CenaDod"))};
    }
}
