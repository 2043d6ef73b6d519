/*
 * Action for a shop group. With no shop ids it only shows a message. Otherwise it switches the
 * window to SHOP_FROM_GROUPS limited to those ids, pushes that state onto owner.history, shows the
 * SHOP_ALL view and updates the history buttons.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

class ShopGroupAction
    implements ActionListener
{
    ShopGroupAction(MainWindow owner1, ArrayList ids)
    {
        shopIds = new ArrayList();
        owner = owner1;
        shopIds = ids;
    }

    public void actionPerformed(ActionEvent arg0)
    {
        if(shopIds.size() == 0)
        {
            owner.frame.showMessage("Brak przypisanych sklep\363w do grupy sklepu.", "Brak przypisanych sklep\363w do grupy sklepu.");
            return;
        }
        // setView comes before showView, so the view is already limited when it appears.
        owner.setView(ViewMode.SHOP_FROM_GROUPS, shopIds);
        owner.history.push(new ViewState(owner, ViewMode.SHOP_FROM_GROUPS, shopIds));
        MainWindow.showView(owner, MainWindow.findView(owner, ViewMode.SHOP_ALL));
        owner.updateHistoryButtons();
    }

    ArrayList shopIds;
    final MainWindow owner;
}
