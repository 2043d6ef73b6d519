/*
 * Forwards key events from the combo's text editor: typed keys schedule a deferred filter pass,
 * while pressed keys get immediate Enter, Escape and Right-arrow handling.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class AutoCompleteKeyAdapter
        extends KeyAdapter {

    final AutoCompleteComboBox owner;

    AutoCompleteKeyAdapter(AutoCompleteComboBox owner) {
        this.owner = owner;
    }

    @Override
    public void keyTyped(KeyEvent ke) {
        this.owner.scheduleFilter(ke);
    };

    @Override
    public void keyPressed(KeyEvent ke) {
        this.owner.handleKeyPressed(ke);
    }
}
