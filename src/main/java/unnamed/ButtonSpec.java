package unnamed;

import java.awt.event.ActionListener;

import pl.com.galnolix.keyboard.KeyboardKey;

/**
 * What a keyboard button is made of: icon, key, icon size (percent), icon position, the listener
 * and whether it starts selected. ButtonConfig is the one implementation.
 */
public interface ButtonSpec {

    boolean isSelected();

    IconProvider getIcon();

    KeyboardKey getKey();

    int getIconSize();

    IconPosition getIconPosition();

    ActionListener getListener();
}
