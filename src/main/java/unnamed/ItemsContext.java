package unnamed;

/**
 * How the items of one document are booked: the product of an item (ProductExtId = TowId) and
 * the sign of its quantity (a sale takes goods out of the store).
 */
class ItemsContext {

    private final boolean sale;

    ItemsContext(DataNode document, boolean sale) {
        this.sale = sale;
    }

    int productId(DataNode item) throws DataException {
        return Integer.parseInt(item.getText("ProductExtId").trim());
    }

    boolean isSale() {
        return this.sale;
    }
}
