package unnamed;

/**
 * A filter condition over names (cities, groups, roles, servers).
 */
interface Filter {
    boolean accepts(String name);
}
