package unnamed;

import java.awt.Container;

/**
 * Panel that hosts a dialog
 */
public interface PanelHost {

    Container getContainer();

    void clearPanel();

    void repaintPanel();

    void setTitle(String title);

    void setEnabled(boolean enabled);
}
