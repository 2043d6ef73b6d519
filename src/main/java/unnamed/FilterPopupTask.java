/*
 * Runs on the event thread after a keystroke and refilters the owner's combo from its editor text.
 */
package unnamed;

import javax.swing.DefaultComboBoxModel;

class FilterPopupTask
        implements Runnable {

    final AutoCompleteComboBox owner;

    FilterPopupTask(AutoCompleteComboBox owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        String text=owner.editor.getText();
        if (text.length() == 0) {
            this.owner.hidePopup();
            this.owner.applyModel(new DefaultComboBoxModel(this.owner.items), "");
        } else {
            DefaultComboBoxModel<String> model = AutoCompleteComboBox.filterItems(this.owner.items, text);
            // The match list is shown only when there are matches and no suppression is pending.
            // Otherwise the popup hides and the flag is cleared, so one Enter or Escape suppresses
            // a single run.
            if (model.getSize() != 0 && !this.owner.suppressPopup) {
                this.owner.applyModel(model, text);
                this.owner.showPopup();
            } else {
                this.owner.hidePopup();
                this.owner.suppressPopup = false;
            }
        }
    }
}
