package unnamed;

import java.awt.Color;

import javax.swing.JTabbedPane;

/**
 * Paints the tab pane in the colour TabManager gives while it holds tabs, and gives the pane back
 * its look-and-feel colour when the last tab is gone.
 */
class TabPainter {

    void install(JTabbedPane pane, Color color) {
        pane.setBackground(color);
    }

    void uninstall(JTabbedPane pane) {
        pane.setBackground(null);
    }
}
