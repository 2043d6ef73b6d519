/*
 * Holds the fixed description of one keyboard-bound button as a ButtonSpec. The key, icon
 * provider, icon size and icon position come from the constructor, and the getters return them
 * unchanged.
 */
package unnamed;

import java.awt.event.ActionListener;

import pl.com.galnolix.keyboard.KeyboardKey;

class ButtonConfig
        implements ButtonSpec {

    private KeyboardKey key = null;
    private IconProvider icon = null;
    private boolean shortForm = true;
    private int iconSize = 100;
    private IconPosition iconPosition = IconPosition.ICON_ON_LEFT;
    /**
     * isSelected and getListener report these declared values, false and null, because the
     * constructor leaves them as they are.
     */
    private boolean on = false;
    private ActionListener listener = null;

    ButtonConfig(KeyboardKey key, IconProvider icon, boolean shortForm, int iconSize, IconPosition iconPos) {
        this.key = key;
        this.icon = icon;
        this.shortForm = shortForm;
        this.iconSize = iconSize;
        this.iconPosition = iconPos;
    }

    @Override
    public boolean isSelected() {
        return this.on;
    }

    @Override
    public IconProvider getIcon() {
        return this.icon;
    }

    @Override
    public KeyboardKey getKey() {
        return this.key;
    }

    @Override
    public int getIconSize() {
        return this.iconSize;
    }

    @Override
    public IconPosition getIconPosition() {
        return this.iconPosition;
    }

    @Override
    public ActionListener getListener() {
        return this.listener;
    }
}
