package unnamed;

/**
 * Prevents from changing tabs where an edition is performed
 */
public interface ChangeGuard {

    /**
     * Returning false keeps the current tab selected; GuardedTabbedPane checks this.
     */
    public boolean canLeave(DialogContent source);

    public boolean canEnter(DialogContent source);
}
