package unnamed;

import java.util.HashMap;

/**
 * Sums a receipt's item values per VAT rate id (VatRateExtId; -1 is the deposit rate).
 */
class DepositCalculator {

    /**
     * Per rate id an array whose first element is the sum of the items' totalbrutto.
     */
    static HashMap<Integer, DecimalValue[]> sumByRate(DataArray items, DecimalValue depositSold) {
        HashMap<Integer, DecimalValue[]> sums = new HashMap<Integer, DecimalValue[]>();
        for (int i = 0; i < items.size(); ++i) {
            DataNode item = (DataNode) items.get(i);
            int rateId = DataReader.readInt(item, "VatRateExtId");
            DecimalValue[] sum = sums.get(rateId);
            if (sum == null) {
                sum = new DecimalValue[] {DecimalValues.ZERO};
                sums.put(rateId, sum);
            }
            sum[0] = sum[0].add(DecimalValues.of(item.getDecimal("totalbrutto")));
        }
        return sums;
    }
}
