/*
 * Button grid placed in a MainWindow. Its commands go to a CommandHandler for that window, and its
 * buttons come from a ButtonGridModel built over the window's toolbar buttons.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;

import pl.com.galnolix.keyboard.KeyBindings;

class ButtonGridPanel extends ButtonGrid {

    final MainWindow owner;

    ButtonGridPanel(MainWindow owner, KeyBindings kf, Font font, boolean noRowOffset, boolean selectable, int cellwidth, boolean onlysel, Dimension size, AppLogger logger) {

        // Must be assigned before the model is built, because ButtonGridModel reads
        // owner.owner.getToolbarButtons() in its constructor.
        this.owner = owner;
        CommandHandler commandhandler = new CommandHandler(this.owner);
        ButtonGridModel buttongridmodel = new ButtonGridModel(this, kf, noRowOffset, selectable, size, logger);
        initialize(buttongridmodel, commandhandler, cellwidth, font, onlysel, true, null);
    }
    
}
