package unnamed;

import javax.swing.JTable;

/**
 * A table listing a column set, one row per column.
 */
class ColumnTable {

    private final JTable table;
    private final ColumnSet columnSet;

    ColumnTable(JTable table, ColumnSet columnSet) {
        this.table = table;
        this.columnSet = columnSet;
    }

    JTable getTable() {
        return this.table;
    }

    ColumnSet getColumnSet() {
        return this.columnSet;
    }
}
