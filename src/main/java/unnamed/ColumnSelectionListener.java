/*
 * Keeps the column set's order in step with the preview's header. When Swing reports a column
 * moved between two different indexes, the same move is applied to the set's list and the list
 * table is repainted. All other column-model events are ignored.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Moves a column in the set when its header is dragged to another place in the preview.
 */
class ColumnSelectionListener implements TableColumnModelListener {

    final ColumnsPreviewPanel preview;

    ColumnSelectionListener(ColumnsPreviewPanel preview) {
        this.preview = preview;
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
        // Equal indexes are skipped, since removing and reinserting at the same place changes
        // nothing.
        if (e.getFromIndex() != e.getToIndex()) {
            ColumnSet set = this.preview.columns.getColumnSet();
            // Remove, then insert: moving from 0 to 2 in [A, B, C] removes A to give [B, C], then
            // inserts it at 2 to give [B, C, A], which matches the header.
            set.getColumns().add(e.getToIndex(), set.getColumns().remove(e.getFromIndex()));
            this.preview.columns.getTable().repaint();
        }
    }

    @Override
    public void columnAdded(TableColumnModelEvent e) {
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
    }
}
