package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Main button handler: adds the columns selected in the editor's table to the previewed columns.
 */
class ColumnsEditorButtonListener
        implements ActionListener {

    final ColumnsEditorPanel owner;

    ColumnsEditorButtonListener(ColumnsEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.owner.moveRows(new ColumnTable(this.owner.table, this.owner.tableColumns), this.owner.previewPanel.columns, false);
        this.owner.previewPanel.refresh();
    }
}
