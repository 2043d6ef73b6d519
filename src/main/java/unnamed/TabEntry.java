package unnamed;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * One tab: panel, title, icon and content. setActive adds or reselects it; close removes it and
 * then clears content.
 */
class TabEntry implements ToggleHandler 
{
	final TabManager owner;
	String title;
	private Icon icon;
	JPanel panel;
	private DialogContent content;
	
	TabEntry(TabManager owner, JTabbedPane tabbedPane, DialogContent newContent)
	throws TabException
	{
		super();
		this.owner = owner;
		this.title = "";
		this.icon = null;
		this.panel = null;
		this.content = null;
		
		this.panel = new JPanel(new BorderLayout());
		this.content = newContent;
		
		try
		{
			// The content receives its host view before the tab is shown. A build failure is
			// printed and rethrown, so no entry is created.
			newContent.build(new TabEntryView(this,owner));
		}
		catch (TabException e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	@Override
	public void setActive(boolean withClose)
	{
		this.owner.addTab(this,withClose);
		try
		{
			if (withClose) {
				if (this.content.getFocusComponent() != null) {
					this.content.getFocusComponent().requestFocusInWindow();
				}
			}
		}
		catch (TabException e)
		{
		}
	}
	
	@Override
	public void close()
	{
		this.owner.removeTab(this);
		// getContent returns null from here on, which is why removeTab must run first.
		this.content = null;
	}
	
	JPanel getPanel()
	{
		return this.panel;
	}
	
	String getTitle()
	{
		return this.title;
	}
	
	Icon getIcon()
	{
		return this.icon;
	}
	
	DialogContent getContent()
	{
		return this.content;
	}
}
