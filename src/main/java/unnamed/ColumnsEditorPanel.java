/*
 * Dialog content for editing table columns. build lays out a table of columns beside a preview
 * panel in the host it is given, with an add button and, when settings exist, a close button.
 * moveRows shifts column entries between two ColumnTable views and mirrors their display names
 * into itemCombo when useNames is set. close and reset both release the host and reset the shared
 * keyboard, and reset also restores currentColumns from defaultColumns. host is set only by build,
 * so close and reset clear a panel only after build has run.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * This provides an UI that let edit table columns
 */
public class ColumnsEditorPanel implements DialogContent {

    protected String title;
    protected KeyboardButton addButton;
    protected KeyboardButton closeButton;
    protected JTable table;
    protected JScrollPane tableScroll;
    protected ColumnSet tableColumns;
    protected JComboBox itemCombo;
    protected JComboBox secondCombo;
    protected TableSide tableSide;
    protected ColumnSelectionListener selectionListener;
    /**
     * Boxed flag that moveRows unboxes, so it must be non-null before any rows are moved.
     */
    protected Boolean useNames;
    protected KeyboardContext keyboard;
    /**
     * Created in build; unbindKeys does nothing until then.
     */
    protected KeyPanelModel keyPanel;
    protected ColumnsPreviewPanel previewPanel;
    protected PanelHost host;
    protected String windowTitle;
    protected ColumnSet currentColumns;
    protected ColumnSet defaultColumns;
    protected ColumnsEditorConfig config;
    protected ColumnsEditorSettings settings;

    @Override
    public void unbindKeys() {
        if (keyPanel != null) {
            keyboard.getKeyboard().unbind(keyPanel);
        }
    }

    @Override
    public void resetKeyboard() {
        keyboard.getKeyboard().reset();
    }

    private void addItem(Object item) {
        this.itemCombo.addItem(item);
    }

    private void removeItem(Object item) {
        // The selected item is compared by reference. When the removed item is the selected one,
        // the selection moves to the first remaining entry, or stays empty if none remain.
        if (this.itemCombo.getSelectedItem() == item) {
            this.itemCombo.removeItem(item);
            if (this.itemCombo.getItemCount() > 0) {
                this.itemCombo.setSelectedIndex(0);
            }
        } else {
            this.itemCombo.removeItem(item);
        }
    }

    /**
     * With remove=true, selected rows are removed from source. With remove=false, they are added to dest
     * and source is left unchanged. Rows at or beyond the table's current row count are skipped.
     */
    final void moveRows(ColumnTable source, ColumnTable dest, boolean remove) {
        // getSelectedRow returns -1 when nothing is selected, and the call then does nothing.
        if (source.getTable().getSelectedRow() >= 0) {
            int[] rows = source.getTable().getSelectedRows();
            // Example: selected rows {1, 3} with remove=true are handled as 3 then 1; with
            // remove=false they are copied as 1 then 3, which keeps their order in dest.
            for (int k = 0; k < rows.length; k++) {
                // Removal walks the rows from the last, so the rows still to remove keep their index.
                int row = remove ? rows[rows.length - 1 - k] : rows[k];
                if (row < source.getTable().getRowCount()) {
                    if (remove) {
                        // The combo entry is the column's label, or its name when the label is
                        // null, which matches what the add branch stores.
                        if (this.useNames) {
                            String name = source.getColumnSet().getColumns().get(row).getLabel();
                            if (name == null) {
                                name = source.getColumnSet().getColumns().get(row).getName();
                            }
                            this.removeItem(name);
                        }
                        source.getColumnSet().getColumns().remove(row);
                        // An edit that is still open would refer to a row index that has just
                        // shifted, so it is cancelled.
                        TableCellEditor e = source.getTable().getCellEditor();
                        if (e != null) {
                            e.cancelCellEditing();
                        }
                    } else {
                        if (this.useNames) {
                            String name = source.getColumnSet().getColumns().get(row).getLabel();
                            if (name == null) {
                                name = source.getColumnSet().getColumns().get(row).getName();
                            }
                            this.addItem(name);
                        }
                        // The same column object is appended to dest, so both sets then share it.
                        dest.getColumnSet().getColumns().add(source.getColumnSet().getColumns().get(row));
                    }
                    // Both tables are repainted and revalidated after each moved row so that both
                    // views show the changed column sets.
                    source.getTable().repaint();
                    source.getTable().revalidate();
                    dest.getTable().repaint();
                    dest.getTable().revalidate();
                }
            }
        }
    }

    final void close() {
        if (this.host != null) {
            this.host.clearPanel();
        }
        // Dropping the host makes a second close or reset skip clearPanel.
        this.host = null;
        this.resetKeyboard();
    }

    @Override
    public void reset(boolean clearData) {
        if (this.defaultColumns != null) {
            // Current columns are replaced in place by the defaults, in order, and share the same
            // column objects; without defaults they stay as they are.
            this.currentColumns.getColumns().removeAll(this.currentColumns.getColumns());
            for (int i = 0; i < this.defaultColumns.getColumns().size(); ++i) {
                this.currentColumns.getColumns().add(this.defaultColumns.getColumns().get(i));
            }
        }
        if (this.host != null) {
            this.host.clearPanel();
        }
        this.host = null;
        this.resetKeyboard();
    }

    @Override
    public void build(PanelHost root) throws TabException {
        // host must be set first, because the finished panel is added to its container at the end.
        this.host = root;
        this.keyPanel = new KeyPanelModel();
        this.previewPanel = new ColumnsPreviewPanel(this, this.currentColumns, this.title);

        JPanel panel = new JPanel(new BorderLayout());
        // close button
        if (this.settings != null) {
            // With settings, both buttons come from their specs. Without settings, only the add
            // button exists; it is built from config's icon and bound to config's key.
            this.closeButton = this.keyboard.createButton(this.keyPanel, this.settings.getCloseButtonSpec());
            this.closeButton.addActionListener(new ColumnsEditorCloseListener(this));
        }
        if (this.settings != null) {
            this.addButton = this.keyboard.createButton(this.keyPanel, this.settings.getMainButtonSpec());
        } else {
            this.addButton = this.keyboard.createButton(this.config.getIconProvider(), IconPosition.ICON_ON_LEFT);
            this.addButton.bindKey(this.config.getButtonSpec().getKey(), this.keyPanel, this.config.getButtonSpec().getIconSize());
            this.addButton.setText(MessagesBundle.getInstance().getString("TVEColumnsEditor.Zamknij"));
        }
        this.addButton.addActionListener(new ColumnsEditorButtonListener(this));

        this.table = new JTable(new ColumnsTableModel(this, 1, this.tableColumns));
        this.tableScroll = new JScrollPane(this.table);

        JSplitPane mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.tableScroll, this.previewPanel.getComponent());
        mainPanel.setOneTouchExpandable(true);
        // The table side starts 250 pixels wide, and the one-touch arrows let the user collapse
        // either side.
        mainPanel.setDividerLocation(250);

        // buttons
        JPanel buttonsPanel = new JPanel(new FlowLayout());
        if (this.closeButton != null) {
            buttonsPanel.add(this.closeButton);
        }
        buttonsPanel.add(this.addButton);

        panel.add(mainPanel, BorderLayout.CENTER);
        panel.add(buttonsPanel, BorderLayout.SOUTH);

        this.host.getContainer().add(panel);
        // The container is sized to 800 by 600, the same size getPreferredSize reports; repaint
        // and validate apply the new child before the title is set.
        this.host.getContainer().setSize(new Dimension(800, 600));
        this.host.getContainer().repaint();
        this.host.getContainer().validate();
        this.host.setTitle(this.windowTitle);
    }

    @Override
    public Component getFocusComponent() {
        return null;
    }

    @Override
    public Point getLocation() {
        return null;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(800, 600);
    }

    @Override
    public void setBusy(boolean busy) {
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public Component getContentComponent() {
        return null;
    }
}
