/*
 * Opens the details for one POS. The action looks up the position number in the importer's
 * registry, finds the shop details for that position's shop id, and shows a PosDetailsDialog in
 * the main window's frame. A number that is not in the registry does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PosEditAction
    implements ActionListener
{

    public PosEditAction(MainWindow owner, PosType nodetype, int nodeid)
    {
        this.owner = owner;
        posnumber = -1;
        postype = PosType.Pos;
        posnumber = nodeid;
        postype = nodetype;
    }

    public void actionPerformed(ActionEvent cmd)
    {
        PosState posstate = AppContext.getImporter().getPosRegistry().get(Integer.valueOf(posnumber));
        if(posstate != null)
        {
            ConfigSettings shopDetails = MainWindow.findShopDetails(owner, posstate.getAdvance().getShopId());
            PosDetailsDialog dialog = new PosDetailsDialog(owner.frame, owner.mainFont, owner.keyboard, posstate, shopDetails);
            owner.frame.showDialog(dialog, true);
        }
    }

    private int posnumber;
    private PosType postype;
    final MainWindow owner;
}
