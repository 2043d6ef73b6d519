/*
 * Routes key events of one window to actions bound by key code. The constructor registers the
 * object with the application's KeyboardFocusManager, so key events of every window pass through
 * dispatchKeyEvent. That method passes on events of other windows and unbound codes, and hands the
 * rest to the bound action.
 */
package unnamed;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import pl.com.galnolix.keyboard.KeyAction;
import pl.com.galnolix.keyboard.KeyBindings;

/**
 * Key bindings of one window: a key event of that window (pressed, released or typed) whose key
 * code is bound goes to its action.
 */
class KeyRouter implements KeyBindings, KeyEventDispatcher {
    private final Window window;
    private final HashMap<Integer, KeyAction> actions = new HashMap<Integer, KeyAction>();

    KeyRouter(Window window) {
        this.window = window;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
    }

    @Override
    public void bind(int keyCode, KeyAction action) {
        // Each key code holds one action; binding the same code again replaces the earlier action.
        actions.put(Integer.valueOf(keyCode), action);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        Component source = e.getComponent();
        // The event's window is either its source itself or the window that contains the source.
        Window w = source instanceof Window ? (Window) source : SwingUtilities.getWindowAncestor(source);
        KeyAction action = actions.get(Integer.valueOf(e.getKeyCode()));
        // Returning false lets normal dispatch go on. KEY_TYPED events carry VK_UNDEFINED as their
        // code, so they reach only an action bound to that code.
        if (w != window || action == null) {
            return false;
        }
        // The action's result decides whether dispatch stops here (true) or goes on.
        return action.perform(source, e.getID(), e);
    }
}
