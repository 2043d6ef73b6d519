package unnamed;

/**
 * Sort order; the constant name is saved in TilesDefaultPosSort.
 */
enum SortDirection {
    ASCENDING, DESCENDING;
}
