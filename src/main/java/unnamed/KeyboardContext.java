/*
 * Gives access to the shared keyboard controller and a logger, builds keyboard buttons and button
 * specs, shows dialog content, reports whether it is open and, as a MessageReporter, reports
 * messages.
 */
package unnamed;

import pl.com.galnolix.keyboard.KeyboardController;
import pl.com.galnolix.keyboard.KeyboardKey;

public interface KeyboardContext extends MessageReporter {
    KeyboardButton createButton(
            IconProvider iconProvider,
            IconPosition iconPosition);

    KeyboardButton createButton(
            IconProvider iconProvider,
            IconPosition iconPosition,
            int iconSize);

    void showContent(DialogContent content, boolean replace);

    AppLogger getLogger();

    public KeyboardController getKeyboard();

    ButtonSpec createSpec(KeyboardKey k, IconProvider iconProvider,
                          boolean shortForm, int iconSize, IconPosition iconPos);

    KeyboardButton createButton(KeyPanelModel m, ButtonSpec spec);

    boolean isOpen();
}
