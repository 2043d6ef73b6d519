package unnamed;

/**
 * A resource written against TaskResponder: execute(TaskResponder) and duplicate() stand for
 * execute(ResourceRequest) and copy().
 */
interface Task extends Resource {
    void execute(TaskResponder responder) throws TaskException;

    Task duplicate();
}
