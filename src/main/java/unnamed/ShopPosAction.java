/*
 * Action for a shop cell that shows that shop's POS positions. It shows a message instead when the
 * shop has no warehouse id, or when the flag says the shop has no positions. Otherwise it switches
 * the window to POS_FROM_SHOP for that warehouse id, records the state in history, shows the
 * POS_ALL view and refreshes the history buttons.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

class ShopPosAction
    implements ActionListener
{
    ShopPosAction(MainWindow owner1, Integer shopid, boolean flag)
    {
        warehouseId = null;
        hasPos = false;
        owner = owner1;
        warehouseId = shopid;
        hasPos = flag;
    }

    public void actionPerformed(ActionEvent arg0)
    {
        // The warehouse check comes first, so a shop lacking both gets only the warehouse message.
        if(warehouseId == null)
        {
            owner.frame.showMessage("Brak przypisanego magazynu do sklepu", "Brak przypisanego magazynu do sklepu");
            return;
        }
        if(!hasPos)
        {
            owner.frame.showMessage("Brak przypisanych kas POS do tego sklepu.", "Brak przypisanych kas POS do tego sklepu.");
            return;
        } else
        {
            // setView and ViewState take a list, so the single warehouse id is wrapped in a
            // one-element list.
            ArrayList tmp = new ArrayList();
            tmp.add(warehouseId);
            owner.setView(ViewMode.POS_FROM_SHOP, tmp);
            owner.history.push(new ViewState(owner, ViewMode.POS_FROM_SHOP, tmp));
            MainWindow.showView(owner, MainWindow.findView(owner, ViewMode.POS_ALL));
            owner.updateHistoryButtons();
            return;
        }
    }

    Integer warehouseId;
    boolean hasPos;
    final MainWindow owner;
}
