/*
 * Action listener that closes the owning ColumnsEditorPanel, which clears its host panel and
 * resets the keyboard; build attaches it to the close button.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColumnsEditorCloseListener
        implements ActionListener {

    final ColumnsEditorPanel owner;

    ColumnsEditorCloseListener(ColumnsEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this.owner.close();
    }
}
