/*
 * Contract for content shown in a host panel: build fills the given PanelHost, and the other
 * methods report size, placement, modality and focus or manage keyboard bindings.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

public interface DialogContent {

    Dimension getPreferredSize();

    Point getLocation();

    Component getContentComponent();

    boolean isResizable();

    boolean isMovable();

    boolean isModal();

    Component getFocusComponent();

    void unbindKeys();

    void resetKeyboard();

    void setBusy(boolean busy);

    void reset(boolean clearData);

    void build(PanelHost rootPanel) throws TabException;
}
