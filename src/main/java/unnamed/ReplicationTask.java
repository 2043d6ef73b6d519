/*
 * Stands in as the replication resource: it keeps its parameters, listener and menu prefix only so
 * duplicate can copy them, and dispatch refuses every call.
 */
package unnamed;

import pl.com.galnolix.pcm72.pcmrepl.ReplParameters;

/**
 * The replication resource. Replication itself is not part of this program: every function is
 * answered as unsupported.
 */
class ReplicationTask extends ChainServerTask {
    private final ReplParameters parameters;
    private final ExchangeListener listener;
    private final String menuPrefix;

    ReplicationTask(String name, ReplParameters parameters, AppLogger logger, ExchangeListener listener, String menuPrefix) {
        super(name, logger, new String[0]);
        this.parameters = parameters;
        this.listener = listener;
        this.menuPrefix = menuPrefix;
    }

    @Override
    Object dispatch(String prefix, ServerRequest request) throws ServerException {
        // Every function ends here; the message names the requested Function, so the client sees
        // which one was refused.
        throw new ServerException("Funkcja nie obsługiwana: " + request.getData().getString("Function"));
    }

    @Override
    public Task duplicate() {
        return new ReplicationTask(getName(), parameters, logger, listener, menuPrefix);
    }
}
