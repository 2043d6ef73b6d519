package unnamed;

/**
 * A filter condition over connection states.
 */
interface ConnectionCondition {
    boolean acceptsState(ConnectionState state);
}
