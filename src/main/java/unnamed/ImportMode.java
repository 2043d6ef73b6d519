package unnamed;

/**
 * What the sales import writes besides the day's items: every receipt, only receipts with a
 * customer or description, or none.
 */
enum ImportMode {
    None,
    All,
    WithCustomer
}
