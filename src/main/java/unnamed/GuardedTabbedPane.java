/*
 * Tabbed pane that checks the owning TabManager's guard before switching tabs. Both selection
 * setters look up the entry of the tab now shown and return without changing the selection when
 * the guard refuses to let that content be left.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTabbedPane;

class GuardedTabbedPane
        extends JTabbedPane {

    final TabManager owner;

    GuardedTabbedPane(TabManager owner) {
        this.owner = owner;
    }

    @Override
    public void setSelectedComponent(Component c) {
        Component current = this.getSelectedComponent();
        // The switch goes ahead when there is no current tab, when the manager does not list the
        // component, or when the guard is null.
        if (current != null) {
            int tabIndex = this.owner.indexOfTab(current);
            if (tabIndex != -1) {
                TabEntry currentEntry = this.owner.tabs.get(tabIndex);
                DialogContent source = currentEntry.getContent();
                if (this.owner.guard != null && !this.owner.guard.canLeave(source)) {
                    return;
                }
            }
        }
        super.setSelectedComponent(c);
    }

    @Override
    public void setSelectedIndex(int index) {
        // Applies the same check as setSelectedComponent to index-based selection.
        Component current = this.getSelectedComponent();

        if (current != null) {
            int tabIndex = this.owner.indexOfTab(current);
            if (tabIndex != -1) {
                TabEntry currentEntry = this.owner.tabs.get(tabIndex);
                DialogContent source = currentEntry.getContent();
                if (this.owner.guard != null && !this.owner.guard.canLeave(source)) {
                    return;
                }
            }
        }
        super.setSelectedIndex(index);
    }
}
