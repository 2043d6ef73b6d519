package unnamed;

/**
 * A server error of one POS session, as ServerRegistry records it.
 */
class ItemError implements ErrorInfo {
    final ServerRegistry owner;
    private final Exception exception;
    private final ChangeDate time;

    ItemError(ServerRegistry owner, Exception exception, ChangeDate time) {
        this.owner = owner;
        this.exception = exception;
        this.time = time;
    }

    @Override
    public Exception getException() {
        return this.exception;
    }

    @Override
    public ChangeDate getTime() {
        return this.time;
    }
}
