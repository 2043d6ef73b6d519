/*
 * Carries one position and its cell from the RefreshWorker thread to the event thread, where
 * MainWindow.updatePosCell redraws the cell.
 */
package unnamed;

class ShowItemRunnable
    implements Runnable
{

    ShowItemRunnable(RefreshWorker rw, StatusCell c, PosState ps)
    {
        owner = rw;
        cell = c;
        entry = ps;
    }

    public void run()
    {
        MainWindow.updatePosCell(owner.owner, cell, entry);
    }

    final RefreshWorker owner;
    final StatusCell cell;
    final PosState entry;
}
