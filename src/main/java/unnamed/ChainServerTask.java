package unnamed;

/**
 * A task that answers its requests itself: each request runs on a new thread through
 * ChainTaskRunner, which calls dispatch with the task's name.
 */
abstract class ChainServerTask extends BaseTask {
    final AppLogger logger;

    ChainServerTask(String name, AppLogger logger, String[] functions) {
        this.logger = logger;
        init(name, functions);
    }

    abstract Object dispatch(String prefix, ServerRequest request) throws ServerException;

    @Override
    public void execute(TaskResponder responder) throws TaskException {
        try {
            attach(responder);
        } catch (TaskException e) {
            if (!e.isRecoverable()) {
                throw e;
            }
        }
        new Thread(new ChainTaskRunner(this, responder)).start();
    }

    @Override
    protected void cleanup() {
    }
}
