/*
 * Background task started by CommandHandler after a sort change. It polls owner.startRefreshing
 * every 500 ms until it gets the refresh flag, then redraws the view and clears the flag.
 */
package unnamed;

class RefreshTask
    implements Runnable
{

    RefreshTask(CommandHandler owner)
    {
        handler = owner;
    }

    public void run()
    {
        // czekaj, aż trwające odświeżanie się zakończy
        while(!handler.owner.startRefreshing())
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }

        handler.owner.refreshView();
        // Clearing the flag lets the next RefreshWorker pass take it.
        handler.owner.refreshing = false;
    }

    final CommandHandler handler;
}
