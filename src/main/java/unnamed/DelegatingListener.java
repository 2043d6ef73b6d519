/*
 * Passes every action event unchanged to the wrapped listener with no condition, unlike
 * ConditionalListener, which asks the dialog first.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingListener implements ActionListener{

    final StoreDialog dialog;
    final ActionListener delegate;

    DelegatingListener(StoreDialog dialog, ActionListener delegate){

        this.dialog = dialog;
        this.delegate = delegate;
    }

    @Override
    public void actionPerformed(ActionEvent e){

        delegate.actionPerformed(e);
    }
}
