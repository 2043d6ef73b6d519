/*
 * Holds one hour's sales. Each basket has a stored base of sum, count and quantity, plus pending
 * additions since the last commit. addSale raises the pending values and marks the basket changed.
 * commit folds pending into the base, while reset discards the pending values. save writes the
 * combined totals as "sum/count/quantity" text in a note on the owner's document, and the row
 * constructor parses that same text back.
 */
package unnamed;

class HourlyBasket {

    /**
     * The base values are left alone, so totals return to what they were at the last commit or
     * load.
     */
    public void reset() {
        if (this.changed) {
            this.addedSum = DecimalValues.of(0);
            this.addedCount = 0;
            this.addedQty = 0;
            this.changed = false;
        }
    }

    public void commit() {
        // Example: a base of 100.00, 4 sales and 9 units, with 20.00, 1 sale and 2 units pending,
        // becomes 120.00, 5 sales and 11 units, with nothing pending.
        if (this.changed) {
            this.startSum = this.startSum.add(this.addedSum);
            this.addedSum = DecimalValues.of(0);
            this.initialCount += this.addedCount;
            this.addedCount = 0;
            this.initialQty += this.addedQty;
            this.addedQty = 0;
            this.changed = false;
        }
    }

    /**
     * initialCount and initialQty start at 0 by default, so a new basket totals zero.
     */
    HourlyBasket(CashDeskSession owner, int hour) {
        this.owner = owner;
        this.hour = hour;
        this.startSum = DecimalValues.of(0);
        this.addedSum = DecimalValues.of(0);
        this.changed = false;
    }

    HourlyBasket(CashDeskSession owner, DataNode row) {
        this.owner = owner;
        this.hour = row.getInteger("godzina");
        final String value = row.getString("tekst");
        final String[] parts = value.split("/");
        // Example: "120.50/7/15" gives a base of 120.50, a count of 7 and a quantity of 15. A text
        // with any other number of parts fails.
        if (parts.length != 3) {
            throw new DataException("Złe kodowanie koszyków dla dokumentu utargu na kasie godzina " + this.hour);
        }
        try {
            this.startSum = DecimalValues.parse(parts[0]).convert(MoneyFactory.ZERO_AMOUNT, 2);
            this.addedSum = DecimalValues.of(0);
            this.initialCount = DecimalValues.parse(parts[1]).toInt();
            this.initialQty = DecimalValues.parse(parts[2]).toInt();
        }
        catch (NumberFormatException t) {
            // A parse failure is rethrown as DataException, the same type as a bad part count.
            throw new DataException(t.getMessage(), t);
        }
        this.changed = false;
    }

    void addSale(DecimalValue price, int quantity) {
        // One call counts as one sale, whatever the quantity.
        ++this.addedCount;
        this.addedQty += quantity;
        this.addedSum = this.addedSum.add(price);
        this.changed = true;
    }

    private DecimalValue getTotal() {
        return this.startSum.add(this.addedSum);
    }

    private int getCount() {
        return this.initialCount + this.addedCount;
    }

    private int getQuantity() {
        return this.initialQty + this.addedQty;
    }

    void save(DbConnection conn) throws DbException {
        // save leaves changed set, so saving again without a commit writes the note again.
        if (!this.changed) {
            return;
        }
        final String separator = "/";
        final String text = this.getTotal().scaleTo(MoneyFactory.ZERO_AMOUNT).format("0.00") + separator + this.getCount() + separator + this.getQuantity();
        // The note number is the hour plus 40, so hour 13 gives note 53.
        DocNoteWriter.write(this.owner.deskState.getDocId(), this.hour + 40, text, conn, false);
    }

    final CashDeskSession owner;

    private int hour;

    private DecimalValue startSum;

    private DecimalValue addedSum;

    private int initialCount;

    private int addedCount;

    private int initialQty;

    private int addedQty;

    private boolean changed;
}
