package unnamed;

/**
 * What the tiles show: groups, all or a group's shops, all or a shop's POS.
 */
enum ViewMode {
    GROUPS, SHOP_ALL, SHOP_FROM_GROUPS, POS_ALL, POS_FROM_SHOP;
}
