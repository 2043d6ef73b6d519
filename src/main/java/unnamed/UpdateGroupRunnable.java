/*
 * Posted by RefreshWorker to the event thread. It passes a group cell, the changed position's shop
 * and that shop's positions, the changed one first, to owner.owner.updateGroupCell.
 */
package unnamed;

class UpdateGroupRunnable
    implements Runnable
{

    UpdateGroupRunnable(RefreshWorker rw, StatusCell c, ConfigSource cs, PosState ps[])
    {
        owner = rw;
        cell = c;
        shop = cs;
        entries = ps;
    }

    public void run()
    {
        owner.owner.updateGroupCell(cell, shop, entries);
    }

    final RefreshWorker owner;
    final StatusCell cell;
    final ConfigSource shop;
    final PosState entries[];
}
