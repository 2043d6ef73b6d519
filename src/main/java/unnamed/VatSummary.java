/*
 * Collapses VAT rows into one DataMap per VAT rate. The DataArray constructor feeds each row to
 * addAmounts, which starts a new map for an unseen rate or adds the amounts to the existing one,
 * and getEntries returns the collected maps.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class which generate summary for vat and assigning to each documentId
 *
 */
class VatSummary {

    /**
     * Raw map whose keys are the autoboxed rate and whose values are the aggregated DataMaps.
     */
    private Map linesByRate = new HashMap();

    VatSummary() {
    }

    VatSummary(DataArray vatSource) {
        this();

        for (int i = 0; i < vatSource.size(); i++) {
            DataNode line = (DataNode) vatSource.get(i);

            addAmounts(line.getInteger("DokId").intValue(), line
                    .getInteger("Stawka").intValue(), line.getDecimal("Netto"), line.getDecimal("Podatek"), line.getDecimal("Nettodet"), line
                    .getDecimal("Podatekdet"));
        }
    }

    void addAmounts(int documentId, int vatRate, BigDecimal netAmount, BigDecimal vatAmount,
                    BigDecimal netAmountDet, BigDecimal vatAmountDet) {
        // A repeated rate replaces the stored map with one holding the sums: Netto 100 followed by
        // Netto 40 stores 140. DokId is overwritten with the latest row's id.
        if (linesByRate.containsKey(vatRate)) {
            DataNode line = (DataNode) linesByRate.get(vatRate);
            DataMap tmp = new DataMap();

            tmp.put("DokId", documentId);

            // Rate -100 stays the map key but is reported as Stawka -1.
            if (vatRate == -100)
                tmp.put("Stawka", -1);
            else
                tmp.put("Stawka", vatRate);

            tmp.put("Netto", netAmount.add(line.getDecimal("Netto")));
            tmp.put("Podatek", vatAmount.add(line.getDecimal("Podatek")));
            tmp.put("Nettodet", netAmountDet.add(line.getDecimal("Nettodet")));
            tmp.put("podatekDet", vatAmountDet.add(line.getDecimal("Podatekdet")));
            linesByRate.put(vatRate, tmp);
        }
        else {
            DataMap tmp = new DataMap();

            tmp.put("DokId", documentId);

            if (vatRate == -100)
                tmp.put("Stawka", -1);
            else
                tmp.put("Stawka", vatRate);

            tmp.put("Netto", netAmount);
            tmp.put("Podatek", vatAmount);
            tmp.put("Nettodet", netAmountDet);
            tmp.put("podatekDet", vatAmountDet);
            linesByRate.put(vatRate, tmp);
        }
    }

    /**
     * Entries come out in HashMap iteration order, so callers cannot rely on any ordering by rate.
     */
    DataNode[] getEntries() {
        DataNode[] result = new DataNode[linesByRate.size()];

        return (DataNode[]) linesByRate.values().toArray(result);
    }
}
