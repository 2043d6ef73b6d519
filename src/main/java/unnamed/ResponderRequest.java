package unnamed;

/**
 * Adapts a TaskResponder to ServerRequest by exposing only its data.
 */
class ResponderRequest implements ServerRequest {
    private final TaskResponder responder;

    ResponderRequest(TaskResponder responder) {
        this.responder = responder;
    }

    @Override
    public DataNode getData() {
        return this.responder.getData();
    }
}
