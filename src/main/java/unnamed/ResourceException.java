package unnamed;

/**
 * A resource refused a request. An ignorable refusal lets the request run on.
 */
class ResourceException extends Exception {
    private final boolean ignorable;

    ResourceException(String message, boolean ignorable) {
        super(message);
        this.ignorable = ignorable;
    }

    boolean isIgnorable() {
        return this.ignorable;
    }
}
