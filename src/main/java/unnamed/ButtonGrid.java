/*
 * Fills a left-aligned flow panel with one button per GridModel item and keeps each button under
 * its item id so callers can fetch it later. A click passes the item's id, an empty argument array
 * and the event to the CommandListener.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A row of buttons from a GridModel, after getRowOffset empty cells; a click runs the listener's
 * command named by the button id.
 */
class ButtonGrid extends JPanel {
    private final HashMap<String, JButton> buttons = new HashMap<String, JButton>();

    ButtonGrid() {
        super(new FlowLayout(FlowLayout.LEFT));
    }

    /**
     * Size falls back to cellWidth by 32 when the model gives no cell size. A button is enabled
     * only when both the enabled flag and model.isEnabled() hold. Each call adds further
     * components to the panel, so calling it twice appends a second set.
     */
    void initialize(GridModel model, final CommandListener listener, int cellWidth, Font font, boolean onlySelected, boolean enabled, Object ref) {
        Dimension size = model.getCellSize() != null ? model.getCellSize() : new Dimension(cellWidth, 32);
        for (int i = 0; i < model.getRowOffset(); i++) {
            add(new JPanel());
        }
        for (int i = 0; i < model.getCount(); i++) {
            final GridItem item = model.getItem(i);
            JButton button = new JButton(item.text);
            button.setFont(font);
            button.setPreferredSize(size);
            button.setEnabled(enabled && model.isEnabled());
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    listener.onCommand(item.id, new String[0], e);
                }
            });
            // When two items share an id, both buttons stay on the panel but the map keeps only
            // the later one.
            buttons.put(item.id, button);
            add(button);
        }
    }

    JButton getButton(String id) {
        return buttons.get(id);
    }
}
