package unnamed;

/**
 * A named request handler with a lifecycle: copy() per client session, connect(), open(),
 * execute() per call, close(), release().
 */
interface Resource {
    void execute(ResourceRequest request) throws ResourceException;

    Resource copy();

    String getName();

    void setName(String name);

    void connect();

    void open();

    void close();

    void release();

    void printInfo();

    void refresh();
}
