package unnamed;

/**
 * Queued when POS changed: the tiles are filtered and sorted again.
 */
class UpdateRunnable implements Runnable {
    final RefreshWorker owner;

    UpdateRunnable(RefreshWorker owner) {
        this.owner = owner;
    }

    public void run() {
        owner.owner.refreshView();
    }
}
