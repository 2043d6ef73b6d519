/*
 * Builds the preview part of the columns editor around one ColumnSet shared by two tables: a
 * one-column list and a zero-row preview whose model reads its column count and header labels
 * straight from the set. Header drags reach the set through a ColumnSelectionListener that is also
 * stored on the owner. The remove button moves the selected list rows back into the owner's table
 * through moveRows. After any change to the set, refresh must run so the preview rebuilds its
 * columns.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Live preview of the edited columns: an empty table whose headers are the columns (drag a header
 * to move the column) above the list of the columns, from which the selected ones are removed.
 */
class ColumnsPreviewPanel {

    final ColumnsEditorPanel owner;
    final ColumnTable columns;
    final JTable preview;
    private final JPanel panel = new JPanel(new BorderLayout());

    ColumnsPreviewPanel(ColumnsEditorPanel owner, ColumnSet set, String title) {
        this.owner = owner;
        // A column count of 1 makes the list show only the label column.
        this.columns = new ColumnTable(new JTable(new ColumnsTableModel(owner, 1, set)), set);
        this.preview = new JTable(new AbstractTableModel() {
            @Override
            public int getRowCount() {
                // Zero rows, so the preview shows nothing but headers.
                return 0;
            }

            @Override
            public int getColumnCount() {
                return set.getColumns().size();
            }

            @Override
            public String getColumnName(int column) {
                return ColumnsTableModel.labelOf(set.getColumns().get(column));
            }

            @Override
            public Object getValueAt(int row, int column) {
                return null;
            }
        });
        // With auto-resize off, each header keeps its own width and the scroll pane scrolls
        // sideways instead of squeezing many columns into the panel.
        this.preview.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Assigning here replaces any listener the owner held before.
        owner.selectionListener = new ColumnSelectionListener(this);
        this.preview.getColumnModel().addColumnModelListener(owner.selectionListener);
        JScrollPane previewScroll = new JScrollPane(this.preview);
        previewScroll.setPreferredSize(new Dimension(300, 60));

        JButton remove = new JButton("Usuń");
        remove.addActionListener(e -> {
            owner.moveRows(this.columns, new ColumnTable(owner.table, owner.tableColumns), true);
            this.refresh();
        });
        this.panel.setBorder(BorderFactory.createTitledBorder(title));
        this.panel.add(previewScroll, BorderLayout.NORTH);
        this.panel.add(new JScrollPane(this.columns.getTable()), BorderLayout.CENTER);
        this.panel.add(remove, BorderLayout.SOUTH);
    }

    /**
     * Shows the columns as they are now in the set.
     */
    void refresh() {
        // The list selection is cleared, so no rows stay selected once the set has changed under
        // them.
        this.columns.getTable().clearSelection();
        ((AbstractTableModel) this.preview.getModel()).fireTableStructureChanged();
    }

    Component getComponent() {
        return this.panel;
    }
}
