/*
 * Runs on the event thread after a RefreshWorker pass finds a restart flag set. It posts one
 * warning notice for each set flag, groups and positions, so both can appear in one run. Each
 * notice carries an action that shows the matching message.
 */
package unnamed;

class RestartNotifier
    implements Runnable
{

    RestartNotifier(RefreshWorker rw)
    {
        owner = rw;
    }

    public void run()
    {
        if(RestartFlags.isGroupRestart())
            owner.owner.statusBar.showNotice(RestartReason.RequiredRestartFromGroups, "", NoticeType.WARNING, new RestartGroupsMessage(this));
        if(RestartFlags.isPosRestart())
            owner.owner.statusBar.showNotice(RestartReason.RequiredRestartFromBufforPos, "", NoticeType.WARNING, new RestartWarehouseMessage(this));
    }

    final RefreshWorker owner;
}
