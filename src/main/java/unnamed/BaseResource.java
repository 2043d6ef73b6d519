package unnamed;

/**
 * Name, log prefix and request check shared by the resources; the lifecycle steps a resource
 * does not need do nothing.
 */
abstract class BaseResource implements Resource {
    private String name = "";
    private String logPrefixFormat = "%s";

    /**
     * logPrefixFormat is a String.format pattern taking the resource name.
     */
    protected void init(String name, String logPrefixFormat) {
        this.name = name;
        this.logPrefixFormat = logPrefixFormat;
    }

    /**
     * A request without Function cannot be served.
     */
    protected void validateRequest(ResourceRequest request) throws ResourceException {
        DataNode data = request.getData();
        if (data == null || !data.has("Function")) {
            throw new ResourceException("Brak kodu funkcji", false);
        }
    }

    protected abstract void cleanup();

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return getClass().getSimpleName();
    }

    public String getLogPrefix() {
        return String.format(this.logPrefixFormat, this.name);
    }

    @Override
    public void connect() {
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public void release() {
        cleanup();
    }

    @Override
    public void printInfo() {
    }

    @Override
    public void refresh() {
    }
}
