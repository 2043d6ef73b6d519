package unnamed;

/**
 * Shows the error that stopped the refresh loop.
 */
class ErrorNotifier implements Runnable {
    final RefreshWorker owner;
    final Exception error;

    ErrorNotifier(RefreshWorker owner, Exception error) {
        this.owner = owner;
        this.error = error;
    }

    public void run() {
        owner.owner.frame.showMessage("Błąd odświeżania", "Odświeżanie zostało zatrzymane: " + error);
    }
}
