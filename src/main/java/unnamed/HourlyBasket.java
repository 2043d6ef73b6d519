package unnamed;

/**
 * One hour's sales. startSum, initialCount and initialQty come from storage; the added fields hold
 * sales since the last commit. reset drops the additions, and commit folds them into the start
 * values.
 */
class HourlyBasket {

    public void reset() {
        if (this.changed) {
            this.addedSum = DecimalValues.a(0);
            this.addedCount = 0;
            this.addedQty = 0;
            this.changed = false;
        }
    }

    public void commit() {
        if (this.changed) {
            this.startSum = this.startSum.a(this.addedSum);
            this.addedSum = DecimalValues.a(0);
            this.initialCount += this.addedCount;
            this.addedCount = 0;
            this.initialQty += this.addedQty;
            this.addedQty = 0;
            this.changed = false;
        }
    }

    HourlyBasket(CashDeskSession owner, int hour) {
        this.owner = owner;
        this.hour = hour;
        this.startSum = DecimalValues.a(0);
        this.addedSum = DecimalValues.a(0);
        this.changed = false;
    }

    HourlyBasket(CashDeskSession owner, DataNode room) {
        this.owner = owner;
        this.hour = room.g("godzina");
        final String value = room.h("tekst");
        // Stored text is "sum/count/quantity", e.g. "125.50/7/12".
        final String[] parts = value.split("/");
        if (parts.length != 3) {
            new DataException("Złe kodowanie koszyków dla dokumentu utargu na kasie godzina " + this.hour);
        }
        try {
            this.startSum = DecimalValues.a(parts[0]).a(DecimalValues.d, 2);
            this.addedSum = DecimalValues.a(0);
            this.initialCount = DecimalValues.a(parts[1]).c();
            this.initialQty = DecimalValues.a(parts[2]).c();
        }
        catch (NumberFormatException t) {
            new DataException(t.getMessage(), t);
        }
        this.changed = false;
    }

    void addSale(DecimalValue price, int quantity) {
        ++this.addedCount;
        this.addedQty += quantity;
        this.addedSum = this.addedSum.a(price);
        this.changed = true;
    }

    private DecimalValue getTotal() {
        return this.startSum.a(this.addedSum);
    }

    private int getCount() {
        return this.initialCount + this.addedCount;
    }

    private int getQuantity() {
        return this.initialQty + this.addedQty;
    }

    void save(DbConnection conn) throws DbException {
        // commit clears changed, so save must run before commit or this hour is not written.
        if (!this.changed) {
            return;
        }
        final String separator = "/";
        final String text = this.getTotal().c(DecimalValues.d).c() + separator + this.getCount() + separator + this.getQuantity();
        // Stored under key hour + 40 on the session's current document, e.g. hour 13 uses key 53.
        DocNoteWriter.b(this.owner.deskState.c(), this.hour + 40, text, conn, false);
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
