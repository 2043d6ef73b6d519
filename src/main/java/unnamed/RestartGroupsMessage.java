/*
 * Action attached to the group restart notice in the status bar. It reaches the main window
 * through RestartNotifier and RefreshWorker (owner.owner.owner) and shows a fixed message there.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestartGroupsMessage
    implements ActionListener
{
    RestartGroupsMessage(RestartNotifier owner1)
    {
        owner = owner1;
    }

    public void actionPerformed(ActionEvent arg0)
    {
        owner.owner.owner.frame.showMessage("Konieczny restart programu SCStatus", "Grupy sklep\363w zosta\u0142y zmienione. Prezentacja zmian nie jest mo\u017cliwa. Do poprawnej pracy konieczny jest restart programu.");
    }

    final RestartNotifier owner;
}
