/*
 * Gate in front of another ActionListener: each event is forwarded only if the dialog's
 * isActionAllowed() returns true at that moment, and is otherwise dropped with no feedback.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConditionalListener implements ActionListener{

    final StoreDialog dialog;
    final ActionListener delegate;

    ConditionalListener(StoreDialog dialog, ActionListener delegate){

        this.dialog = dialog;
        this.delegate = delegate;
    }

    @Override
    public void actionPerformed(ActionEvent e){

        if(!dialog.isActionAllowed()){

            return;
        }

        delegate.actionPerformed(e);
    }
}
