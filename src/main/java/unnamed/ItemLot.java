/*
 * Holds one lot row, read from a DataNode in the constructor. ImportedDocumentIterator groups
 * these objects by order and copies their fields into each item's lot table.
 */
package unnamed;

import java.math.BigDecimal;

import lombok.SneakyThrows;

/**
 * Helper class responsible for loading lots information
 *
 */
class ItemLot {
    BigDecimal pmId;
    BigDecimal towId;
    /**
     * The item position (Kolejnosc) this lot belongs to. It is the key used to match lots to
     * items.
     */
    int order;
    String lotNumber;
    ChangeDate expiryDate;
    ChangeDate productionDate;
    String serial;
    DecimalValue quantity;
    DecimalValue purchasePrice;
    String description1 = null;
    String description2 = null;
    String description3 = null;
    String description4 = null;

    @SneakyThrows
    public ItemLot(DataNode line) {
        order = -1;
        lotNumber = null;
        expiryDate = null;
        productionDate = null;
        serial = null;

        towId = line.getDecimal("towId");
        pmId = line.getDecimal("pmId");

        if (line.getValue("DataWazn") != null) {
            expiryDate = DateTimeFactory.fromTimestamp(line.getTimestamp("DataWazn"));
        }

        if (line.getValue("DataProd") != null) {
            // DataProd is trimmed, a blank value leaves productionDate null, and otherwise only
            // its first 8 characters are parsed as yyyyMMdd. A non-blank value shorter than 8
            // characters makes substring throw, and that error is rethrown as Exception.
            String dateTmp = line.getString("DataProd").trim();

            try {
                if (dateTmp.length() > 0) {
                    productionDate = DateTimeFactory.parse("yyyyMMdd", dateTmp.substring(0, 8));
                }
            }
            catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            }
        }

        if (line.getValue("SeriaProd") != null) {
            serial = line.getString("SeriaProd").trim();
        }

        lotNumber = line.getString("NrPartii");
        order = line.getInteger("Kolejnosc").intValue();
        quantity = DecimalValues.valueOf(line.getDecimal("IloscPrt"));

        // A missing CenaZak becomes zero, so the iterator can call toBigDecimal on purchasePrice
        // without a null check.
        if (line.getDecimal("CenaZak") == null)
            purchasePrice = DecimalValues.ZERO;
        else
            purchasePrice = DecimalValues.valueOf(line.getDecimal("CenaZak"));

        if (line.getString("describe1") != null) {
            description1 = line.getString("describe1");
        }

        if (line.getString("describe2") != null) {
            description2 = line.getString("describe2");
        }

        if (line.getString("describe3") != null) {
            description3 = line.getString("describe3");
        }

        if (line.getString("describe4") != null) {
            description4 = line.getString("describe4");
        }
    }
}
