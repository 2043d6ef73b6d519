package unnamed;

/**
 * One request as a handler sees it: the node with Function and Params.
 */
interface ServerRequest {
    DataNode getData();
}
