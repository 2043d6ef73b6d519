/*
 * Action attached to the position restart notice, whose flag DataImporter sets when a position's
 * shop id changes. It shows a fixed message in the main window, reached through owner.owner.owner.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestartWarehouseMessage
    implements ActionListener
{
    RestartWarehouseMessage(RestartNotifier owner1)
    {
        owner = owner1;
    }

    public void actionPerformed(ActionEvent arg0)
    {
        owner.owner.owner.frame.showMessage("Konieczny restart programu SCStatus", "Na jednej z kas zosta\u0142 zmieniony magazyn. Do poprawnej pracy konieczny jest restart programu.");
    }

    final RestartNotifier owner;
}
