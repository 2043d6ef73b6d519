/*
 * Groups sales into one HourlyBasket per hour, held in a map and loaded from stored rows keyed by
 * each row's "godzina" value. addSales sends each sale to the basket for its hour. commit, reset
 * and save pass straight through to every basket. commit folds pending sales into the stored
 * totals, reset drops sales added since the last commit, and save writes only the baskets that
 * changed. CashDeskSession calls commit from saveSnapshot and reset from restoreSnapshot.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Hourly baskets keyed by the hour from time.getHour(). A basket is created on the first sale in an hour
 * that has none.
 */
class BasketSet {

    /**
     * A basket created after the last commit stays in the map, but reset zeroes its pending sums.
     */
    public void reset() {
        final Iterator i = this.baskets.values().iterator();
        while (i.hasNext()) {
            final HourlyBasket basket = (HourlyBasket)i.next();
            basket.reset();
        }
    }

    void addSales(ChangeDate time, DecimalValue price, int quantity) {
        final Integer hour = time.getHour();
        HourlyBasket basket = (HourlyBasket)this.baskets.get(hour);
        if (basket == null) {
            basket = new HourlyBasket(this.owner, time.getHour());
            this.baskets.put(hour, basket);
        }
        basket.addSale(price, quantity);
    }

    BasketSet(CashDeskSession owner, DataArray baskets) {
        this.owner = owner;
        this.baskets = new HashMap();
        for (int i = 0; i < baskets.size(); ++i) {
            final DataNode row = (DataNode)baskets.get(i);
            final HourlyBasket basket = new HourlyBasket(owner, row);
            // If two rows share the same "godzina" value, the later row's basket replaces the
            // earlier one.
            this.baskets.put(row.getInteger("godzina"), basket);
        }
    }

    /**
     * Each basket decides for itself whether to write, and unchanged baskets write nothing.
     */
    final void save(DbConnection conn) throws DbException {
        final Iterator it = this.baskets.values().iterator();
        while (it.hasNext()) {
            final HourlyBasket bs = (HourlyBasket)it.next();
            bs.save(conn);
        }
    }

    public void commit() {
        final Iterator it = this.baskets.values().iterator();
        while (it.hasNext()) {
            final HourlyBasket bs = (HourlyBasket)it.next();
            bs.commit();
        }
    }

    final CashDeskSession owner;

    private HashMap baskets;
}
