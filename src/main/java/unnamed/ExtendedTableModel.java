package unnamed;

import javax.swing.table.TableModel;

/**
 * Table model that also describes its columns: how many columns a header spans and the header
 * item of each column.
 */
interface ExtendedTableModel extends TableModel {

    int getColumnSpan(int column);

    ItemSource getColumn(int column);
}
