package unnamed;

/**
 * Queued after each refresh pass: the window is connected, and the next pass may run.
 */
class RefreshRunnable implements Runnable {
    final RefreshWorker owner;

    RefreshRunnable(RefreshWorker owner) {
        this.owner = owner;
    }

    public void run() {
        owner.owner.setConnected(true);
        owner.owner.refreshing = false;
    }
}
