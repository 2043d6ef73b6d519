/*
 * Adapts a Swing frame to the keyboard context: messages and questions appear as option panes over
 * the frame, contents open as tabs of the TabManager, and buttons are KeyboardButtons. Each key
 * panel model passed to createButton is remembered in an insertion-ordered set. unbind forgets one
 * model, and reset clears every remembered model's keys and then empties the set, so all bindings
 * made before it are dropped together.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import pl.com.galnolix.keyboard.KeyboardController;
import pl.com.galnolix.keyboard.KeyboardKey;

/**
 * Keyboard context of a Swing frame: messages as option panes, contents shown as tabs of the
 * frame's TabManager, buttons made by KeyboardButton and the bound key panels kept until reset.
 */
class FrameKeyboard implements KeyboardContext, KeyboardController {

    private final JFrame frame;
    private final TabManager tabs;
    private final AppLogger logger;
    /**
     * A set, so a model that binds many buttons is held only once.
     */
    private final Set<KeyPanelModel> panels = new LinkedHashSet<>();

    FrameKeyboard(JFrame frame, TabManager tabs, AppLogger logger) {
        this.frame = frame;
        this.tabs = tabs;
        this.logger = logger;
    }

    @Override
    public void showInfo(String title, String msg) {
        JOptionPane.showMessageDialog(this.frame, msg, title, JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void showError(String title, String msg, Exception exc) {
        // Logged before the pane is shown, because the pane blocks until the user closes it.
        this.logger.logException(Level.SEVERE, msg, exc);
        JOptionPane.showMessageDialog(this.frame, msg, title, JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void showWarning(String title, String msg) {
        JOptionPane.showMessageDialog(this.frame, msg, title, JOptionPane.WARNING_MESSAGE);
    }

    @Override
    public void showDialog(IconProvider iconProvider, KeyboardKey key, String title, String msg, String option1, String option2) {
        // The chosen option is not returned. The icon is the provider's icon 0 in its not-disabled
        // state, and option1 is the default.
        JOptionPane.showOptionDialog(this.frame, msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,
                iconProvider.getIcon(0, false), new String[]{option1, option2}, option1);
    }

    @Override
    public ConfirmAnswer confirm(String title, String msg) {
        int answer = JOptionPane.showConfirmDialog(this.frame, msg, title, JOptionPane.YES_NO_OPTION);
        // Any answer other than yes, including closing the dialog, counts as NO.
        return answer == JOptionPane.YES_OPTION ? ConfirmAnswer.YES : ConfirmAnswer.NO;
    }

    @Override
    public KeyboardButton createButton(IconProvider iconProvider, IconPosition iconPosition) {
        // Without a given size the icon size is 100.
        return new KeyboardButton(iconProvider, iconPosition, 100);
    }

    @Override
    public KeyboardButton createButton(IconProvider iconProvider, IconPosition iconPosition, int iconSize) {
        return new KeyboardButton(iconProvider, iconPosition, iconSize);
    }

    @Override
    public KeyboardButton createButton(KeyPanelModel m, ButtonSpec spec) {
        // The button is bound to the spec's key in model m, and m is recorded so that unbind or
        // reset can later clear its keys.
        KeyboardButton button = new KeyboardButton(spec.getIcon(), spec.getIconPosition(), spec.getIconSize());
        button.bindKey(spec.getKey(), m, spec.getIconSize());
        button.setSelected(spec.isSelected());
        button.addActionListener(spec.getListener());
        this.panels.add(m);
        return button;
    }

    @Override
    public ButtonSpec createSpec(KeyboardKey k, IconProvider iconProvider, boolean shortForm, int iconSize, IconPosition iconPos) {
        return new ButtonConfig(k, iconProvider, shortForm, iconSize, iconPos);
    }

    /**
     * A replacing content closes the tabs shown before it.
     */
    @Override
    public void showContent(DialogContent content, boolean replace) {
        // closeAll runs before the new tab is created, so the new tab is not closed along with the
        // others.
        if (replace) {
            this.tabs.closeAll(false);
        }
        this.tabs.createTab(content).setActive(true);
    }

    @Override
    public AppLogger getLogger() {
        return this.logger;
    }

    @Override
    public KeyboardController getKeyboard() {
        return this;
    }

    @Override
    public boolean isOpen() {
        return this.frame.isVisible();
    }

    @Override
    public void unbind(KeyPanelModel model) {
        // The keys are cleared even when the model was never recorded here.
        model.keys.clear();
        this.panels.remove(model);
    }

    @Override
    public void reset() {
        for (KeyPanelModel model : this.panels) {
            model.keys.clear();
        }
        this.panels.clear();
    }
}
