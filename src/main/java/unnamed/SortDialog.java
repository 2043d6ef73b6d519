/*
 * Shows a combo box with each SortField's label in array order and two grouped radio buttons for
 * the direction; accept passes the chosen field and direction to the SortListener. The combo index
 * is mapped back into the fields array, so the combo and the array must stay in the same order.
 */
package unnamed;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import pl.com.galnolix.keyboard.KeyBindings;

/**
 * Choice of the POS tiles' sort field and direction; the listener is told of an accepted choice.
 */
class SortDialog extends ChoiceDialog {
    private final SortListener listener;
    private final SortField[] fields;
    private final JComboBox<String> fieldBox = new JComboBox<String>();
    private final JRadioButton descending = new JRadioButton("Malejąco");

    SortDialog(AppFrame frame, SortListener listener, Font mainFont, Font buttonFont, Font labelFont, AppLogger logger, KeyBindings keyboard, SortField[] fields, SortDirection direction, SortField field) {
        super(frame, "Sortowanie kas", buttonFont, new GridLayout(0, 1));
        this.listener = listener;
        this.fields = fields;
        JLabel label = new JLabel("Sortuj kasy według:");
        label.setFont(labelFont);
        // The combo row whose field matches the given one is preselected; if none matches,
        // JComboBox keeps its first added item selected.
        for (int i = 0; i < fields.length; i++) {
            fieldBox.addItem(fields[i].label);
            if (fields[i] == field) fieldBox.setSelectedIndex(i);
        }
        fieldBox.setFont(mainFont);
        // If the direction is neither constant, no button starts selected and getSortDirection
        // returns ASCENDING, because it checks only the descending button.
        JRadioButton ascending = new JRadioButton("Rosnąco", direction == SortDirection.ASCENDING);
        descending.setSelected(direction == SortDirection.DESCENDING);
        ButtonGroup group = new ButtonGroup();
        group.add(ascending);
        group.add(descending);
        content.add(label);
        content.add(fieldBox);
        content.add(ascending);
        content.add(descending);
    }

    @Override
    void accept() {
        listener.sortChanged(getSortField(), getSortDirection());
    }

    SortField getSortField() {
        // The selected combo index is used directly as the index into fields.
        return fields[fieldBox.getSelectedIndex()];
    }

    SortDirection getSortDirection() {
        return descending.isSelected() ? SortDirection.DESCENDING : SortDirection.ASCENDING;
    }
}
