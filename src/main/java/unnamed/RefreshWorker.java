/*
 * Background loop that first connects the main data source and builds the MainWindow view, then
 * refreshes all sources about every 10 s and pushes changed positions to the screen. Changed POS
 * numbers come from the importer's PosRegistry. Each one updates owner.posStates and queues cell,
 * group and buffer updates on the Swing event thread, after which the changed set is cleared.
 * owner.startRefreshing acts as a flag shared with RefreshTask, and a pass runs only after taking
 * it. stop() ends the loop after the current iteration.
 */
package unnamed;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

class RefreshWorker
    implements Runnable
{

    public RefreshWorker(MainWindow owner, PosType postype)
    {
        this.owner = owner;
        initialized = false;
        stopped = false;
        refreshmode = postype;
    }

	public void run()
	{
	    // Starting at 0 lets the first check pass at once.
	    long laststatuscheck = 0L;
	    long checkinterval = 500L; //jak często odpytujemy system w ms
	    long refreshinterval = 5000L; //odstęp w trakcie pierwszego wczytania
	    long refreshsleep = 10000L; //odstęp po pierwszym wczytaniu
	    while(stopped == false) {
	        try
	        {
	            long curtime = System.currentTimeMillis();
	            // A pass runs only when more than checkinterval ms have passed since the last
	            // refresh pass and no other refresh holds the flag, which the pass then takes. With a
	            // 500 ms loop sleep and a 10000 ms interval, refresh passes come about every 10 s.
	            if(curtime - laststatuscheck > checkinterval && owner.startRefreshing())
	            {
	                // The first pass connects, builds the view, queues an update and releases the
	                // flag. checkinterval is 5000 while connecting and 10000 afterwards. If
	                // connect throws, it stays 5000 and the retry sleep below is 1250 ms.
	                if(initialized == false)
	                {
	                    checkinterval = refreshinterval;
	                    AppContext.getMainSource().connect();
	                    owner.buildView();
	                    initialized = true;
	                    checkinterval = refreshsleep;
	                    scheduleUpdate();
	                    owner.refreshing = false;
	                } else
	                {
	                    AppContext.getMainSource().refresh();
	                    PosRegistry posregistry = AppContext.getImporter().getPosRegistry();
	                    AppContext.getMainSource().refresh(refreshmode);
	                    // Each extra source is refreshed on its own: a failure is printed and
	                    // logged as an error status entry, and the remaining sources are still
	                    // refreshed.
	                    for(DataSource source : AppContext.getSources())
	                    {
	                        StatusEntry statusEntry = new StatusEntry(source.getName(), DateTimeFactory.now());
	                        try
	                        {
	                            source.refresh(refreshmode);
	                            owner.statusBar.getStatusLog().addSuccess(statusEntry);
	                        }
	                        catch(Exception e)
	                        {
	                            e.printStackTrace();
	                            owner.statusBar.getStatusLog().addError(statusEntry);
	                        }
	                    }
	                    HashSet keys = posregistry.getChanged();
	                    // Set only in refresh passes, so the pass right after the first load is
	                    // not held back: laststatuscheck is still 0 then.
	                    laststatuscheck = curtime;
	                    for(Integer i : (HashSet<Integer>) keys)
	                    {
	                        PosState posstate = posregistry.get(i);
	                        owner.posStates.put(MainWindow.posKey(owner, posstate), posstate);
	                        StatusCell cellstatus = owner.posCells.get(MainWindow.posKey(owner, posstate));
	                        // Positions without a cell skip the group and buffer updates as well.
	                        if(cellstatus == null)
	                            continue;
	                        EventQueue.invokeLater(new ShowItemRunnable(this, cellstatus, posstate));
	                        String groupname = null;
	                        ConfigSource shop = MainWindow.findShop(owner, posstate.getAdvance().getShopId());
	                        if(shop != null)
	                            groupname = MainWindow.groupNameOf(owner, shop.getShopNumber());
	                        if(groupname != null && owner.groupCells.containsKey(groupname))
	                        {
	                            StatusCell groupcell = owner.groupCells.get(groupname);
	                            ArrayList poslist = new ArrayList();
	                            // The group cell receives the changed position first, followed by
	                            // every other known position whose shop id equals the shop's
	                            // warehouse id. Example: POS 3 changes in a shop with warehouse 7,
	                            // and posStates holds 3 and 4 in shop 7 and 5 in shop 8; the array
	                            // is then [3, 4].
	                            for(PosState posvalue : owner.posStates.values())
	                            {
	                                if(posvalue.getNumber() == posstate.getNumber() || shop.getWarehouseId().intValue() != posvalue.getAdvance().getShopId().intValue())
	                                    continue;
	                                poslist.add(posvalue);
	                            }
	                            poslist.add(0, posstate);
	                            PosState postab1[] = (PosState[])poslist.toArray(new PosState[poslist.size()]);
	                            EventQueue.invokeLater(new UpdateGroupRunnable(this, groupcell, shop, postab1));
	                        }
	                        if(groupname != null && owner.groupBuffers.containsKey(groupname))
	                        {
	                            ArrayList bufferelements = owner.groupBuffers.get(groupname);
	                            // The group's buffer names are turned into cells here on the
	                            // worker thread; only the redraw goes to the event thread.
	                            EventQueue.invokeLater(new UpdateBufferRunnable(this, resolveNames(bufferelements), posstate));
	                        }
	                    }

	                    // An update is queued only when automatic refresh is on and at least one
	                    // position changed.
	                    if(!AppSettings.getOptions().isManualRefresh() && keys.size() > 0)
	                        scheduleUpdate();
	                    // Cleared after all updates are queued, so the next pass sees only
	                    // positions changed since then.
	                    AppContext.getImporter().getPosRegistry().clearChanged();
	                    // The notice is queued on every pass while a restart flag stays set.
	                    if(RestartFlags.isRestartRequired())
	                        EventQueue.invokeLater(new RestartNotifier(this));
	                }
	                // A refresh runnable is queued after every pass, including the first.
	                scheduleRefresh();
	            }
	        }
	        catch(SourceException ex)
	        {
	            // NO_CONNECTION marks the window disconnected, logs no-connection status and
	            // releases the flag. Other source errors are printed and only release the flag.
	            // Either way the loop sleeps a quarter of checkinterval, which is 2500 ms after
	            // the first load, and an interrupt stops it.
	            if(ex.getReason() == SourceErrorReason.NO_CONNECTION)
	            {
	                resetConnection();
	                StatusEntry e = new StatusEntry(AppContext.getMainSource().getName(), DateTimeFactory.now());
	                owner.statusBar.getStatusLog().addNoConnection(e);
	            } else
	            {
	                ex.printStackTrace();
	                owner.refreshing = false;
	            }
	            try
	            {
	                Thread.sleep(checkinterval / 4L);
	            }
	            catch(InterruptedException e)
	            {
	                stop();
	                e.printStackTrace();
	            }
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	            EventQueue.invokeLater(new ErrorNotifier(this, e));
	            owner.refreshing = false;
	            stop();
	        }
	        finally
	        {
	            // The status bar is updated after every iteration, error or not.
	            owner.statusBar.update();
	        }
	        try
	        {
	            // Fixed 500 ms pause between iterations; being interrupted here stops the loop.
	            Thread.sleep(500L);
	            continue;
	        }
	        catch(InterruptedException e)
	        {
	            stop();
	            e.printStackTrace();
	            continue;
	        }
	    }
	}


    void stop()
    {
        stopped = true;
    }

    private void resetConnection()
    {
        owner.setConnected(false);
        StatusEntry statusEntry = new StatusEntry(AppContext.getMainSource().getName(), DateTimeFactory.now());
        owner.statusBar.getStatusLog().addNoConnection(statusEntry);
        owner.refreshing = false;
    }

    private void scheduleRefresh()
    {
        EventQueue.invokeLater(new RefreshRunnable(this));
    }

    private void scheduleUpdate()
    {
        EventQueue.invokeLater(new UpdateRunnable(this));
    }

    private ArrayList resolveNames(ArrayList buffernames)
    {
        ArrayList bufferItems = new ArrayList();
        // Maps each buffer name through owner.bufferCells, keeping the list's order and size.
        for(Iterator it = buffernames.iterator(); it.hasNext(); bufferItems.add(owner.bufferCells.get(it.next())));
        return bufferItems;
    }

    final MainWindow owner;
    /**
     * Volatile because stop() may be called from another thread while the loop reads it.
     */
    volatile boolean stopped;
    volatile PosType refreshmode;
    /**
     * False until the first pass has connected and built the view.
     */
    public boolean initialized;
}
