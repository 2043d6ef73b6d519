/*
 * Builds a two-column grid of labelled fields filled from the current cell styles and options. On
 * accept it compares each field with the value it started from and writes only the differing ones
 * to the settings section. Each write sets a flag, and the getters expose these flags so the
 * caller can tell, after the dialog closes, what to restyle, redraw or lay out again. The group
 * fields are shown but disabled when no groups are loaded.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import pl.com.galnolix.keyboard.KeyBindings;

/**
 * Settings of the status panel in section ScsStatusPanel: size and background (#RRGGBB) of the
 * POS tiles and, when groups are loaded, of the group tiles, manual refresh and the side panel
 * width. Accepting saves what changed and tells which parts of the window must follow.
 */
class CommunicationConfigDialog extends ChoiceDialog {
    private final Font mainFont;
    private final Font labelFont;
    private final AppLogger logger;
    /**
     * Styles are fetched once, when the dialog is built; accept compares against these objects,
     * not against fresh values.
     */
    private final CellStyle posStyle = CellStyles.getPosStyle();
    private final CellStyle groupStyle = CellStyles.getGroupStyle();
    private final JSpinner posSize;
    private final JTextField posBackground;
    private final JSpinner groupSize;
    private final JTextField groupBackground;
    /**
     * A field initializer, so it runs before the constructor body and takes the option value
     * current at that moment.
     */
    private final JCheckBox manualRefresh = new JCheckBox("Odświeżanie widoku ręczne", AppSettings.getOptions().isManualRefresh());
    private final JSpinner sidePanelWidth;
    private boolean posStyleChanged = false;
    private boolean groupStyleChanged = false;
    private boolean viewChanged = false;
    private boolean layoutChanged = false;

    CommunicationConfigDialog(AppFrame frame, Font mainFont, Font buttonFont, Font labelFont, KeyBindings keyboard, AppLogger logger, PosType mode, boolean hasGroups) {
        // GridLayout(0, 2) allows any number of rows with two cells each, so components must be
        // added in label and field pairs.
        super(frame, "Konfiguracja panelu komunikacji", buttonFont, new GridLayout(0, 2, 4, 4));
        this.mainFont = mainFont;
        this.labelFont = labelFont;
        this.logger = logger;
        posSize = spinner("Rozmiar kafelka kasy", posStyle.getCellSize().intValue());
        posBackground = colorField("Tło kafelka kasy", posStyle.getBackground());
        groupSize = spinner("Rozmiar kafelka grupy", groupStyle.getCellSize().intValue());
        groupBackground = colorField("Tło kafelka grupy", groupStyle.getBackground());
        // Disabled fields still hold the current group values, so accept sees no group change
        // unless groups were loaded and the fields were edited.
        groupSize.setEnabled(hasGroups);
        groupBackground.setEnabled(hasGroups);
        manualRefresh.setFont(mainFont);
        content.add(manualRefresh);
        // An empty filler keeps the pairs aligned; without it, the next label would land in the
        // right-hand cell.
        content.add(new JLabel());
        sidePanelWidth = spinner("Szerokość panelu bocznego", AppSettings.getOptions().getSidePanelWidth());
    }

    private JSpinner spinner(String label, int value) {
        // Limited to 40..600 in steps of 10; a starting value outside that range makes
        // SpinnerNumberModel throw IllegalArgumentException and the dialog fails to build.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(value, 40, 600, 10));
        spinner.setFont(mainFont);
        addRow(label, spinner);
        return spinner;
    }

    private JTextField colorField(String label, Color color) {
        // Masks off the alpha byte and prints six hex digits: RGB 255, 128, 0 gives #FF8000.
        JTextField field = new JTextField(String.format("#%06X", color.getRGB() & 0xFFFFFF));
        field.setFont(mainFont);
        addRow(label, field);
        return field;
    }

    private void addRow(String label, java.awt.Component field) {
        JLabel l = new JLabel(label);
        l.setFont(labelFont);
        content.add(l);
        content.add(field);
    }

    @Override
    void accept() {
        ConfigStore root = AppSettings.getConfigRoot();
        String section = AppSettings.SECTION;
        try {
            // Size and colour are written together when either differs: changing only the
            // background from #FF8000 to #FF8001 still rewrites PosCellSize. Text that
            // Color.decode cannot read, such as "red", throws NumberFormatException.
            if (((Integer) posSize.getValue()).intValue() != posStyle.getCellSize().intValue() || !Color.decode(posBackground.getText().trim()).equals(posStyle.getBackground())) {
                root.writeInt(section, "PosCellSize", ((Integer) posSize.getValue()).intValue());
                root.writeString(section, "PosCellBackground", posBackground.getText().trim());
                posStyleChanged = true;
            }
            if (((Integer) groupSize.getValue()).intValue() != groupStyle.getCellSize().intValue() || !Color.decode(groupBackground.getText().trim()).equals(groupStyle.getBackground())) {
                root.writeInt(section, "GroupCellSize", ((Integer) groupSize.getValue()).intValue());
                root.writeString(section, "GroupCellBackground", groupBackground.getText().trim());
                groupStyleChanged = true;
            }
            if (manualRefresh.isSelected() != AppSettings.getOptions().isManualRefresh()) {
                root.writeBoolean(section, "ManualRefresh", manualRefresh.isSelected());
                viewChanged = true;
            }
            if (((Integer) sidePanelWidth.getValue()).intValue() != AppSettings.getOptions().getSidePanelWidth()) {
                root.writeInt(section, "SidePanelWidth", ((Integer) sidePanelWidth.getValue()).intValue());
                layoutChanged = true;
            }
        } catch (ConfigException | NumberFormatException e) {
            logger.log(Level.WARNING, "Nie zapisano konfiguracji panelu komunikacji", e);
        }
        // Runs even after an exception: a saved tile style also counts as a view change, so
        // isViewChanged is true whenever either style was written.
        viewChanged |= posStyleChanged || groupStyleChanged;
    }

    boolean isConfigChanged() {
        // True when at least one value was written.
        return posStyleChanged || groupStyleChanged || viewChanged || layoutChanged;
    }

    boolean isPosStyleChanged() {
        return posStyleChanged;
    }

    boolean isGroupStyleChanged() {
        return groupStyleChanged;
    }

    boolean isViewChanged() {
        return viewChanged;
    }

    boolean isLayoutChanged() {
        return layoutChanged;
    }
}
