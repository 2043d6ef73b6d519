/*
 * Callback that perform runs for a key event from a component.
 */
package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Akcja wywoływana klawiszem.
 */
public interface KeyAction {
    boolean perform(Component source, int eventId, KeyEvent e);
}
