package unnamed;

/**
 * Told by TabManager when its last tab has been closed.
 */
interface TabLifecycle {

    void tabsClosed();
}
