package unnamed;

/**
 * One call of a task: the request node and the way back for its reply.
 */
interface TaskResponder {
    DataNode getData();

    void send(DataNode result) throws ResponderException;

    void send(Cursor result) throws ResponderException;
}
