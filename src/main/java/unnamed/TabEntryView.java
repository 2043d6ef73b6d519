/*
 * Lets a tab's content reach its tab: container, repaint, validation and enabling all go to the
 * tab's panel. clearPanel closes the tab, and setTitle stores the title and refreshes the tab
 * header.
 */
package unnamed;

import java.awt.Container;

class TabEntryView implements PanelHost 
{
	final TabManager owner;
	final TabEntry tab;

	TabEntryView(TabEntry tab, TabManager owner)
	{
		this.tab = tab;
		this.owner = owner;
	}

	@Override
	public Container getContainer() {
		return this.tab.panel;
	}
	
	@Override
	public void clearPanel() {
		this.tab.close();
	}
	
	@Override
	public void repaintPanel() {
		this.tab.panel.repaint();
	}
	
	public void validate(boolean layout) {
		this.tab.panel.validate();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		this.tab.panel.setEnabled(enabled);
	}
	
	@Override
	public void setTitle(String title) {
		this.tab.title = title;
		this.tab.owner.updateTab(this.tab);
	}
}
