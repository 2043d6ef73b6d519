package unnamed;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Klatki animacji postępu (ProgressAnimator). Obrazków nie ma, więc klatki są pustymi
 * piktogramami 16x16.
 */
class ProgressIcons {

    static final ProgressIcons instance = new ProgressIcons();

    final Icon[] frames = new Icon[8];

    private ProgressIcons() {
        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i] = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        }
    }
}
