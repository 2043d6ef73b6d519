/*
 * Handles grid commands for a MainWindow: closing the status panel, applying the communication
 * configuration dialog's reported changes, re-sorting, or opening the shop filter. Commands are
 * matched case-insensitively on the text before the first hyphen. A sort change replaces
 * owner.sorter, then runs a RefreshTask on a thread named "Sort" that is kept in owner.sortThread.
 * A new thread starts only when no earlier one is alive.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.Iterator;

class CommandHandler
    implements CommandListener
{

    public CommandHandler(MainWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCommand(String command, String params[], ActionEvent event)
    {
        // Only the part before the first hyphen picks the action, so "Sort-1" and "sort" both
        // sort; a command that matches nothing does nothing.
        String p = command;
        if(command.contains("-"))
            p = command.substring(0, command.indexOf("-"));
        if(p.compareToIgnoreCase("CommunicationStatusPanelClose") == 0)
        {
            try
            {
                owner.setStatusPanelVisible(false);
            }
            catch(TabException e)
            {
                e.printStackTrace();
            }
        } else
        if(p.compareToIgnoreCase("CommunicationConfiguration") == 0)
        {
            // The last argument tells the dialog whether any shop groups were imported.
            CommunicationConfigDialog dialog = new CommunicationConfigDialog(owner.frame, owner.mainFont, owner.buttonFont, owner.labelFont, owner.keyboard, owner.logger, AppSettings.getOptions().getMode(), AppContext.getImporter().getGroupList().size() > 0);
            owner.frame.showDialog(dialog, true);
            // Each changed flag is applied on its own, in this order: settings reload, POS cell
            // style, group cell style, view refresh, then side panel layout.
            if(dialog.isConfigChanged())
                AppSettings.reload();
            if(dialog.isPosStyleChanged())
            {
                CellStyle style = CellStyles.getPosStyle();
                CellStyleConverter converter = new CellStyleConverter();
                converter.setStyle(style);

                StatusCell cellstatus;
                // The for-update calls refresh() after each cell's setters run, so every POS cell
                // redraws once with the new converter, size, colours and border. A single
                // converter is shared by all POS cells.
                for(Iterator it = owner.posCells.values().iterator(); it.hasNext(); cellstatus.refresh())
                {
                    cellstatus = (StatusCell)it.next();
                    cellstatus.setConverter(converter);
                    cellstatus.setCellSize(style.getCellSize().intValue());
                    cellstatus.setCellBackground(style.getBackground());
                    cellstatus.setCellForeground(style.getForeground());
                    cellstatus.setBorderColor(style.getBorderColor());
                }

            }
            if(dialog.isGroupStyleChanged())
            {
                CellStyle style = CellStyles.getGroupStyle();
                CellStyleConverter converter = new CellStyleConverter();
                converter.setStyle(style);

                StatusCell cellgroup;
                // Same pass over the group cells, this time with the group style.
                for(Iterator it = owner.groupCells.values().iterator(); it.hasNext(); cellgroup.refresh())
                {
                    cellgroup = (StatusCell)it.next();
                    cellgroup.setConverter(converter);
                    cellgroup.setCellSize(style.getCellSize().intValue());
                    cellgroup.setCellBackground(style.getBackground());
                    cellgroup.setCellForeground(style.getForeground());
                    cellgroup.setBorderColor(style.getBorderColor());
                }

            }
            if(dialog.isViewChanged())
                owner.refreshView();
            if(dialog.isLayoutChanged())
                try
                {
                    // The side panel is removed, rebuilt, refilled and put back on the east side;
                    // revalidate makes the layout pick up the new component.
                    owner.mainView.getPanel().remove(owner.sidePanel);
                    owner.createSidePanel();
                    owner.fillSidePanel();
                    owner.mainView.getPanel().add(owner.sidePanel, "East");
                    owner.mainView.getPanel().revalidate();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
        } else
        if(p.compareToIgnoreCase("Sort") == 0)
        {
            // The dialog starts from the current sorter's field and direction, and gets a
            // SortSettingsSaver that stores the choice.
            SortDialog dialog = new SortDialog(owner.frame, new SortSettingsSaver(this), owner.mainFont, owner.buttonFont, owner.mainFont, owner.logger, owner.keyboard, owner.sortOptions, owner.sorter.getSortDirection(), owner.sorter.getSortField());
            owner.frame.showDialog(dialog, true);
            // A cancelled dialog, or a choice equal to the current one, leaves the sorter alone
            // and starts no refresh.
            if(!dialog.isAccepted())
                return;
            SortField sortBy = dialog.getSortField();
            SortDirection sortDir = dialog.getSortDirection();
            if(owner.sorter.getSortField() == sortBy && owner.sorter.getSortDirection() == sortDir)
                return;
            // The new PosSorter replaces the old one, and the view is redrawn off the event thread
            // through startRefresh.
            owner.sorter = new PosSorter(owner, sortBy, sortDir);
            startRefresh();
        } else
        if(p.compareToIgnoreCase("Filtr") == 0)
            new ShopFilterAction(owner).actionPerformed(event);
    }

    private void startRefresh()
    {
        // A request made while the previous sort thread is still alive starts no second thread.
        if(owner.sortThread == null || !owner.sortThread.isAlive())
        {
            owner.sortThread = new Thread(new RefreshTask(this));
            owner.sortThread.setName("Sort");
            owner.sortThread.start();
        }
    }

    /**
     * Window whose fields and views these commands change; RefreshTask also reaches it through
     * handler.owner.
     */
    final MainWindow owner;
}
