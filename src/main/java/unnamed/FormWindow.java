package unnamed;

/**
 * Window that its buttons can close (see CloseListener).
 */
interface FormWindow {

    void close();
}
