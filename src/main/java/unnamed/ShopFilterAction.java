/*
 * Opens the shop filter dialog with two sorted choice lists: the distinct non-empty warehouse
 * names in owner.shops and the distinct buffer names across owner.groupBuffers. The current filter
 * is passed in as well. When the dialog is accepted, its filter replaces owner.shopFilter, the
 * label is updated and the view is redrawn. Cancelling changes nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

class ShopFilterAction
    implements ActionListener
{
    ShopFilterAction(MainWindow owner1)
    {
        owner = owner1;
    }

    public void actionPerformed(ActionEvent arg0)
    {
        HashSet magazinySet = new HashSet();
        ConfigSource cs;
        for(Iterator it = owner.shops.values().iterator(); it.hasNext(); )
        {
            cs = (ConfigSource)it.next();
            String magazyn = cs.getSettings().getWarehouseName();
            // Warehouse names must be non-null; empty names are left out of the list.
            if(magazyn.length() > 0)
                magazinySet.add(magazyn);
        }

        // The set removes duplicates and the sort gives natural String order, so names "B", "A",
        // "B" become ["A", "B"].
        String magazinyList[] = (String[])magazinySet.toArray(new String[magazinySet.size()]);
        Arrays.sort(magazinyList);
        HashSet grupyNazwySet = new HashSet();
        Iterator it = owner.groupBuffers.values().iterator();
        while(it.hasNext())
        {
            // Each groupBuffers value is a list of buffer names, all of them merged into one set.
            for(String nazwa : (ArrayList<String>)it.next())
                grupyNazwySet.add(nazwa);
        }
        String grupyNazwyList[] = (String[])grupyNazwySet.toArray(new String[grupyNazwySet.size()]);
        Arrays.sort(grupyNazwyList);
        ShopFilterDialog shopfilterdialog = ShopFilterDialog.create(owner.frame, owner.buttonFont, owner.mainFont, owner.keyboard, owner.logger, owner.filterOptions, AppSettings.getOptions().getMode(), magazinyList, grupyNazwyList, owner.shopFilter);
        owner.frame.showDialog(shopfilterdialog, true);
        if(shopfilterdialog.isAccepted())
        {
            owner.shopFilter = shopfilterdialog.getFilter();
            owner.updateFilterLabel();
            owner.refreshView();
        }
    }

    final MainWindow owner;
}
