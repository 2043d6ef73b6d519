/*
 * Maps VAT rate ids to VatRateEntry objects, filled from stored rows and keyed by each entry's own
 * rate id. addAmounts finds or creates the entry for a rate. commit, reset and save pass straight
 * through to every entry. CashDeskSession calls commit from saveSnapshot and reset from
 * restoreSnapshot.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

class VatRateSet {

    public void commit() {
        final Iterator i = this.rates.values().iterator();
        while (i.hasNext()) {
            final VatRateEntry rate = (VatRateEntry)i.next();
            rate.takeSnapshot();
        }
    }

    /**
     * Entries created since the last commit stay in the map and are restored to zero totals. save
     * still writes them.
     */
    public void reset() {
        final Collection set = this.rates.values();
        final Iterator i = set.iterator();
        while (i.hasNext()) {
            final VatRateEntry rate = (VatRateEntry)i.next();
            rate.restoreSnapshot();
        }
    }

    void save(DbConnection conn) throws DbException {
        final Iterator it = this.rates.values().iterator();
        while (it.hasNext()) {
            final VatRateEntry rate = (VatRateEntry)it.next();
            rate.save(conn);
        }
    }

    /**
     * Example: zero brutto with nonzero VAT still goes through, because both amounts must be zero
     * to return early.
     */
    public void addAmounts(int vatRateId, DecimalValue brutto, DecimalValue vat) {
        // When isZero() is true for both amounts, the call returns before getRate, so no entry is
        // created.
        if (brutto.isZero() && vat.isZero()) {
            return;
        }
        final VatRateEntry vr = this.getRate(vatRateId);
        vr.addAmounts(brutto, vat);
    }

    /**
     * A missing entry is created on first use and kept in the map.
     */
    private VatRateEntry getRate(int vatRateId) {
        VatRateEntry vr = (VatRateEntry)this.rates.get(vatRateId);
        if (vr == null) {
            vr = new VatRateEntry(this.owner, vatRateId);
            this.rates.put(vatRateId, vr);
        }
        return vr;
    }

    VatRateSet(CashDeskSession owner, DataArray vatRates) {
        this.owner = owner;
        this.rates = new HashMap();
        for (int i = 0; i < vatRates.size(); ++i) {
            final DataNode row = (DataNode)vatRates.get(i);
            final VatRateEntry rate = new VatRateEntry(owner, row);
            // If two rows share a rate id, the later row replaces the earlier one.
            this.rates.put(rate.getVatRateId(), rate);
        }
    }

    final CashDeskSession owner;

    private HashMap rates;
}
