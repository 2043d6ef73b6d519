package unnamed;

/**
 * Told of the sort the user accepted.
 */
interface SortListener {
    void sortChanged(SortField sortField, SortDirection sortDirection);
}
