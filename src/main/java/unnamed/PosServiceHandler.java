package unnamed;

/**
 * A function server behind a resource: answers one request with a DataNode or a Cursor. Each
 * client session works on its own copy().
 */
interface PosServiceHandler {
    Object dispatch(String prefix, ServerRequest request);

    PosServiceHandler copy();

    void release();

    void connect();

    void open();

    void close();

    default void printInfo() {
    }

    default void refresh() {
    }
}
