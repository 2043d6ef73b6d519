package unnamed;

/**
 * One call of a resource: the request node and the way back for its reply.
 */
interface ResourceRequest {
    DataNode getData();

    void sendResult(DataNode result) throws TaskException;

    void sendResult(Cursor result) throws TaskException;
}
