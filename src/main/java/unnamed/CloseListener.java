/*
 * Button action that closes the given FormWindow; the event's details are ignored and
 * owner.close() is called on every click.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseListener implements ActionListener {

    final FormWindow owner;

    CloseListener(FormWindow owner){

        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e){

        owner.close();
    }
}
