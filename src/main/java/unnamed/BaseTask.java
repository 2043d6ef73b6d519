package unnamed;

/**
 * A task run where a Resource is expected: execute(ResourceRequest) hands the request on as a
 * TaskResponder and copy() is duplicate().
 */
abstract class BaseTask extends BaseResource implements Task {
    private String[] functions = new String[0];

    protected void init(String name, String[] functions) {
        init(name, Crypto.getLogPrefixFormat());
        this.functions = functions;
    }

    /**
     * A request without Function cannot be served; a function the task does not list is left to
     * its handler, which answers it as unsupported.
     */
    protected void attach(TaskResponder responder) throws TaskException {
        DataNode data = responder.getData();
        String function = data == null || !data.has("Function") ? null : data.getString("Function");
        if (function == null) {
            throw new TaskException("Brak kodu funkcji", false);
        }
        for (String name : this.functions) {
            if (name.equalsIgnoreCase(function)) {
                return;
            }
        }
        throw new TaskException("Funkcja nie obsługiwana: " + function, true);
    }

    public String getTaskName() {
        return getName();
    }

    @Override
    public void execute(final ResourceRequest request) throws ResourceException {
        try {
            execute(new TaskResponder() {
                @Override
                public DataNode getData() {
                    return request.getData();
                }

                @Override
                public void send(DataNode result) throws ResponderException {
                    try {
                        request.sendResult(result);
                    } catch (TaskException e) {
                        throw new ResponderException(e.getMessage(), e);
                    }
                }

                @Override
                public void send(Cursor result) throws ResponderException {
                    try {
                        request.sendResult(result);
                    } catch (TaskException e) {
                        throw new ResponderException(e.getMessage(), e);
                    }
                }
            });
        } catch (TaskException e) {
            throw new ResourceException(e.getMessage(), e.isRecoverable());
        }
    }

    @Override
    public Resource copy() {
        return duplicate();
    }
}
