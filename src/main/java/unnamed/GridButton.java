package unnamed;

import javax.swing.KeyStroke;

/**
 * A toolbar button with its shortcut key.
 */
class GridButton extends GridItem {
    final KeyStroke shortcut;

    GridButton(String id, String text, KeyStroke shortcut) {
        super(id, text);
        this.shortcut = shortcut;
    }
}
