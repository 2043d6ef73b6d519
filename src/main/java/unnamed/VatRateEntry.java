/*
 * Keeps one VAT rate's totals as a current copy and a snapshot copy. addAmounts adds to the
 * current copy, takeSnapshot clones current into the snapshot, and restoreSnapshot clones the
 * snapshot back. save writes the current totals.
 */
package unnamed;

class VatRateEntry {

    public void restoreSnapshot() {
        // The snapshot is cloned, so it stays intact for later restores.
        this.current = (VatRateTotals)this.snapshot.clone();
    }

    public void addAmounts(DecimalValue brutto, DecimalValue vat) {
        // netto is derived from brutto and vat. Each amount is then passed to current twice,
        // through addNetto/addRetailNetto and addVat/addRetailVat.
        final DecimalValue netto = brutto.subtract(vat);
        // Example: brutto 123.00 with vat 23.00 adds 100.00 to netto and retail netto, and 23.00
        // to VAT and retail VAT.
        this.current.addNetto(netto);
        this.current.addVat(vat);
        this.current.addRetailNetto(netto);
        this.current.addRetailVat(vat);
    }

    void takeSnapshot() {
        this.snapshot = (VatRateTotals)this.current.clone();
    }

    VatRateEntry(CashDeskSession owner, int vatRateId) {
        this.current = null;
        this.snapshot = null;
        this.owner = owner;
        this.current = new VatRateTotals();
        // The document id comes from the owner's deskState at the time the entry is created.
        this.current.setDocId(owner.deskState.getDocId());
        this.current.setRateId(vatRateId);
        // The snapshot starts as empty totals, so restoring before any takeSnapshot clears this
        // entry's amounts.
        this.snapshot = (VatRateTotals)this.current.clone();
    }

    VatRateEntry(CashDeskSession owner, DataNode row) {
        this.current = null;
        this.snapshot = null;
        this.owner = owner;
        this.current = new VatRateTotals(row);
        this.snapshot = (VatRateTotals)this.current.clone();
    }

    int getVatRateId() {
        return this.current.getRateId();
    }

    void save(DbConnection conn) throws DbException {
        this.current.save(true, conn, false, this.owner.logger);
    }

    final CashDeskSession owner;

    private VatRateTotals current;

    private VatRateTotals snapshot;
}
