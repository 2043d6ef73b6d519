/*
 * Button action that calls dialog.reload() on every event, ignoring the event's details.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadListener implements ActionListener{

    final StoreDialog dialog;

    ReloadListener(StoreDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e){

        dialog.reload();
    }

}
