/*
 * Posted by RefreshWorker to the event thread. It redraws each buffer cell of a group with one
 * changed position through MainWindow.updateBufferCell, in list order. Every element must be a
 * BufferCell.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

class UpdateBufferRunnable
    implements Runnable
{

    UpdateBufferRunnable(RefreshWorker rw, ArrayList cells, PosState ps)
    {
        owner = rw;
        items = cells;
        entry = ps;
    }

    public void run()
    {
        for(Iterator it = items.iterator(); it.hasNext(); MainWindow.updateBufferCell(owner.owner, (BufferCell)it.next(), entry));
    }

    final RefreshWorker owner;
    final ArrayList items;
    final PosState entry;
}
