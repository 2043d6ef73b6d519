/*
 * Compares two POS tiles by the chosen field: the tile name, the shop name from the owning
 * window's shop lookup, or the value CellStyleConverter.stateOf gives. A tie falls back to the POS
 * number, and a descending sort negates the outcome.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders POS tiles by the sort field, then by number; DESCENDING reverses the order.
 */
class PosSorter implements Comparator<PosState> {
    final MainWindow owner;
    private final SortField sortField;
    private final SortDirection sortDirection;

    PosSorter(MainWindow owner, SortField sortField, SortDirection sortDirection) {
        this.owner = owner;
        this.sortField = sortField;
        this.sortDirection = sortDirection;
    }

    SortField getSortField() {
        return sortField;
    }

    SortDirection getSortDirection() {
        return sortDirection;
    }

    @Override
    public int compare(PosState a, PosState b) {
        int result = 0;
        // Any other sort field leaves result at 0, so those tiles order by number alone.
        switch (sortField) {
        case NAME:
            // String.valueOf turns a null name into the text "null" instead of throwing, so such a
            // tile sorts as that word.
            result = String.valueOf(a.getAdvance().getName()).compareToIgnoreCase(String.valueOf(b.getAdvance().getName()));
            break;
        case SHOP:
            result = shopName(a).compareToIgnoreCase(shopName(b));
            break;
        case STATE:
            result = Integer.compare(CellStyleConverter.stateOf(a), CellStyleConverter.stateOf(b));
            break;
        default:
            break;
        }
        if (result == 0) {
            result = Integer.compare(a.getNumber(), b.getNumber());
        }
        // The negation comes after the tie-break, so descending also reverses numbers: tiles 3 and
        // 5 with equal names give -1, which becomes 1.
        return sortDirection == SortDirection.DESCENDING ? -result : result;
    }

    private String shopName(PosState state) {
        ConfigSource shop = MainWindow.findShop(owner, state.getAdvance().getShopId());
        // A tile whose shop is not found sorts as an empty name, ahead of every named shop when
        // ascending.
        return shop == null ? "" : shop.getName();
    }
}
