/*
 * Clears a MainWindow's shop filter. It drops owner.shopFilter, resets the filter label text,
 * disables the clear-filter button and redraws the view.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetSelectionAction
    implements ActionListener
{
    ResetSelectionAction(MainWindow owner1)
    {
        owner = owner1;
    }

    public void actionPerformed(ActionEvent arg0)
    {
        owner.shopFilter = null;
        owner.filterLabel.setText("Brak");
        owner.clearFilterButton.setEnabled(false);
        owner.refreshView();
    }

    final MainWindow owner;
}
