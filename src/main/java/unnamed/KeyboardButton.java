/*
 * Builds POS keyboard buttons whose normal and disabled icons come from index 0 of an
 * IconProvider. Both icons are scaled by a percentage of their own size. bindKey records the
 * button under a key in a panel's model and rescales the icons with a new percentage.
 */
package unnamed;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import pl.com.galnolix.keyboard.KeyboardKey;

/**
 * Button of the POS keyboard: an icon from its provider, scaled to a percentage of its size, and
 * the key that presses it.
 */
public class KeyboardButton extends JButton {

    private final IconProvider icons;

    public KeyboardButton(IconProvider icons, IconPosition position, int iconSize) {
        this.icons = icons;
        // Only ICON_ON_LEFT moves the text to the right of the icon; any other position keeps the
        // JButton default.
        if (position == IconPosition.ICON_ON_LEFT) {
            this.setHorizontalTextPosition(SwingConstants.RIGHT);
        }
        this.setIconSize(iconSize);
    }

    public void bindKey(KeyboardKey key, KeyPanelModel model, int iconSize) {
        // A key already in the model is repointed to this button.
        model.keys.put(key, this);
        this.setIconSize(iconSize);
    }

    private void setIconSize(int percent) {
        this.setIcon(scale(this.icons.getIcon(0, false), percent));
        // The second argument of getIcon picks the disabled variant.
        this.setDisabledIcon(scale(this.icons.getIcon(0, true), percent));
    }

    private static ImageIcon scale(ImageIcon icon, int percent) {
        // The multiplication happens before the integer division: a 64×48 icon at 50 becomes
        // 32×24. The max keeps each side at least 1 pixel, so a 1-pixel side at 50 gives 1, not 0.
        int width = Math.max(1, icon.getIconWidth() * percent / 100);
        int height = Math.max(1, icon.getIconHeight() * percent / 100);
        return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }
}
