/*
 * Turns an editable combo box into a type-ahead field over a private list of strings. Key presses
 * go through AutoCompleteKeyAdapter: keyPressed reaches handleKeyPressed at once, while keyTyped
 * queues a FilterPopupTask on the event queue, so the filter sees the text after the typed
 * character is applied. The task and this class share items and the suppressPopup flag, and both
 * replace the model through applyModel.
 */
package unnamed;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AutoCompleteComboBox
        extends JComboBox {

    final JTextField editor;
    /**
     * Master list that every filter reads; it grows on Enter and is sorted only when Enter adds an
     * entry, so constructor order holds until then.
     */
    final Vector<String> items = new Vector<>();
    /**
     * Set by Enter or Escape so the next filter run with non-empty text hides the popup instead of
     * showing it; that run clears it again.
     */
    boolean suppressPopup = false;

    public AutoCompleteComboBox(String... theItems) {
        super();
        this.setEditable(true);
        // Requires the editor component to be a JTextField; any other type fails this cast.
        this.editor = (JTextField) this.getEditor().getEditorComponent();
        this.editor.setBackground(new JPanel().getBackground());
        this.editor.addKeyListener(new AutoCompleteKeyAdapter(this));
        for (String theItem : theItems) {
            this.items.addElement(theItem);
        }
        this.applyModel(new DefaultComboBoxModel(this.items), "");
    }

    public void setEditorText(String text) {
        this.editor.setText(text);
    }

    public String getEditorText() {
        return this.editor.getText();
    }

    @Override
    public Object getSelectedItem() {
        return super.getSelectedItem();
    }

    @Override
    public int getSelectedIndex() {
        return super.getSelectedIndex();
    }

    void handleKeyPressed(KeyEvent key) {
        String text = this.editor.getText();
        int keyCode = key.getKeyCode();
        if (keyCode == KeyEvent.VK_ENTER) {
            // Enter stores unseen text, re-sorts the list and shows only entries starting with it,
            // keeping the typed text in the editor.
            if (!this.items.contains(text)) {
                this.items.addElement(text);
                Collections.sort(this.items);
                this.applyModel(AutoCompleteComboBox.filterItems(this.items, text), text);
            }
            this.suppressPopup = true;
        } else if (keyCode == KeyEvent.VK_ESCAPE) {
            this.suppressPopup = true;
        } else if (keyCode == KeyEvent.VK_RIGHT) {
            // Right arrow completes the editor with the first entry, in list order, whose
            // upper-cased form starts with the upper-cased text; e.g. "ap" over [Apple, apricot]
            // gives "Apple". Nothing changes when no entry matches.
            int i;
            for (i = 0; i < this.items.size(); ++i) {
                String item = this.items.elementAt(i);
                if (item.toUpperCase().startsWith(text.toUpperCase())) {
                    this.setSelectedIndex(-1);
                    this.editor.setText(item);
                    return;
                }
            }
        }
    }

    final void scheduleFilter(KeyEvent key) {
        EventQueue.invokeLater(new FilterPopupTask(this));
    }

    final void applyModel(DefaultComboBoxModel<String> model, String text) {
        this.setModel(model);
        // Model and selection changes rewrite the editor, so the text is put back last.
        this.setSelectedIndex(-1);
        this.editor.setText(text);
    }

    /**
     * Case-insensitive prefix filter that keeps list order; an empty pattern matches every entry,
     * and each item must be a String or the cast fails.
     */
    static DefaultComboBoxModel<String> filterItems(List items, String pattern) {
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
        String uPattern = pattern.toUpperCase();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            String item = (String) it.next();
            if (item.toUpperCase().startsWith(uPattern)) {
                model.addElement(item);
            }
        }
        return model;
    }
}
