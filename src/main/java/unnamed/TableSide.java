package unnamed;

/**
 * Side of the columns editor a table stands on.
 */
interface TableSide {
}
