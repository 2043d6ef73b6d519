/*
 * Button action that asks the dialog to refresh; the event's details are ignored and
 * dialog.refresh() does the work.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener{

    final StoreDialog dialog;

    RefreshListener(StoreDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e){

        dialog.refresh();
    }

}
