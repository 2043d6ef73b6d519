/*
 * Resource that hands each request to a PosServiceHandler on a new thread. execute validates the
 * request, rethrowing only non-ignorable failures, then starts a SimpleStatusTask, which reads
 * source and logger straight from this object. open, refresh, printInfo and close go directly to
 * the handler, and copy wraps source.copy() with the same logger.
 */
package unnamed;

class SimpleStatusResource extends BaseResource implements Resource {
    PosServiceHandler source = null;
    AppLogger logger = null;

    SimpleStatusResource(String name, PosServiceHandler source, AppLogger logger) {
        this.source = source;
        this.logger = logger;
        init(name, Crypto.getLogPrefixFormat());
    }

    @Override
    public void execute(ResourceRequest request) throws ResourceException {
        try {
            validateRequest(request);
        } catch (ResourceException e) {
            if (!e.isIgnorable()) {
                throw e;
            }
        }

        new Thread(new SimpleStatusTask(this, request)).start();
    }

    @Override
    protected void cleanup() {}

    @Override
    public Resource copy() {
        return new SimpleStatusResource(super.getName(), source.copy(), logger);
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }

    @Override
    public void open() {
        source.open();
    }

    @Override
    public void printInfo() {
        source.printInfo();
    }

    @Override
    public void refresh() {
        source.refresh();
    }

    @Override
    public void close() {
        source.close();
    }
}
