/*
 * Serves rows straight from a ColumnSet's list, so any change to that list shows at the next
 * repaint or model event. With a column count of 1 only the label column appears; with 2 the name
 * column follows it.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

/**
 * One row per column of the set: its label (or name) and, with two columns, its name.
 */
class ColumnsTableModel extends AbstractTableModel {

    private final int columnCount;
    private final ColumnSet columns;

    ColumnsTableModel(ColumnsEditorPanel owner, int columnCount, ColumnSet columns) {
        this.columnCount = columnCount;
        this.columns = columns;
    }

    @Override
    public int getRowCount() {
        return this.columns.getColumns().size();
    }

    @Override
    public int getColumnCount() {
        return this.columnCount;
    }

    @Override
    public String getColumnName(int column) {
        // Any index other than 0 is titled as the name column.
        return column == 0 ? "Kolumna" : "Nazwa";
    }

    @Override
    public Object getValueAt(int row, int column) {
        ColumnSet.Column c = this.columns.getColumns().get(row);
        return column == 0 ? labelOf(c) : c.getName();
    }

    static String labelOf(ColumnSet.Column column) {
        // labelOf falls back to the name when no label is set; the preview headers use it as well.
        return column.getLabel() == null ? column.getName() : column.getLabel();
    }
}
