/*
 * Shows dialog contents as tabs of one tabbed pane and keeps the selected content's keyboard
 * bindings and busy flag in step with the selection. TabEntry objects join through addTab and
 * leave through removeTab, which also picks the next tab the guard allows. tabs lists the entries
 * in pane order, so its indices double as pane indices. The first tab added installs the painter
 * with the chosen color and sets active; removing the last tab reverses this and notifies
 * closeables.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

public class TabManager
{
	ChangeGuard guard = null;
	private TabPainter painter = null;
	List closeables = new ArrayList();
	private ColorProvider colors = null;
	private boolean active = false;
	JTabbedPane tabbedPane = null;
	ArrayList<TabEntry> tabs = null;
	
	TabManager(ChangeGuard guard, ColorProvider colors)
	{
		super();
		this.painter = null;
		this.guard = guard;
		this.tabbedPane = new GuardedTabbedPane(this);
		this.colors = colors;
		this.tabs = new ArrayList();
		this.tabbedPane.addChangeListener(new TabSelectionListener(this));
	}
	
	ToggleHandler createTab(DialogContent content)
	throws TabException
	{
		return new TabEntry(this,this.tabbedPane,content);
	}
	
	public boolean isActive()
	{
		return this.active;
	}
	
	public int getTabCount()
	{
		return this.tabbedPane.getTabCount();
	}
	
	/**
	 * Resets the first tab's content until tabs is empty, so each reset must end by closing its
	 * tab, or the loop keeps resetting the same one. Any failure, including a checked
	 * TabException, leaves through rethrow unchanged.
	 */
	void closeAll(boolean canFail)
	{
		try
		{
			while(this.tabs.size() > 0)
			{
				try
				{
					this.tabs.get(0).getContent().reset(canFail);
				}
				catch (TabException e)
				{
					throw e;
				}
			}
		}
		catch (Throwable e)
		{
			throw TabManager.<RuntimeException>rethrow(e);
		}
	}
	
	void setPainter(TabPainter painter)
	{
		this.painter = painter;
	}
	
	void refresh()
	{
		if (this.active)
		{
			// White is used unless the color provider reports a selection.
			Color c = Color.WHITE;
			if ((this.colors != null) && this.colors.isSelected())
			{
				c = this.colors.getColor();
			}

			if (this.painter != null)
			{
				this.painter.install(this.tabbedPane, c);
			}
			
			// Adds a selection refresher only when the pane has no change listeners left.
			if ((this.tabbedPane != null) && (this.tabbedPane.getChangeListeners().length == 0))
			{
				this.tabbedPane.addChangeListener(new TabSelectionRefresher(this));
			}
			
			activateSelected();
			showSelected();
		}
	}
	
	int indexOfTab(Component component)
	{
		for (int tabNo = 0; tabNo < this.tabs.size(); tabNo++)
		{
			TabEntry entry = this.tabs.get(tabNo);
			if (entry.getPanel() == component)
				return tabNo;
		}
		
		return -1;
	}
	
	final void activateSelected()
	{
		int index = indexOfTab(this.tabbedPane.getSelectedComponent());
		
		if (index != -1)
		{
			this.tabs.get(index).getContent().setBusy(true);
		}
	}
	
	void showSelected()
	{
		int index = indexOfTab(this.tabbedPane.getSelectedComponent());
		
		if (index != -1)
		{
			this.tabs.get(index).getContent().resetKeyboard();
		}
	}
	
	void hideSelected()
	{
		int index = indexOfTab(this.tabbedPane.getSelectedComponent());
		
		if (index != -1)
		{
			this.tabs.get(index).getContent().unbindKeys();
		}
	}
	
	void focusSelected()
	{
		int index = indexOfTab(this.tabbedPane.getSelectedComponent());
		
		if (index != -1)
		{
			try
			{
				if (this.tabs.get(index).getContent().getFocusComponent() != null)
					this.tabs.get(index).getContent().getFocusComponent().requestFocusInWindow();
			}
			catch (TabException e1)
			{
			}
		}
	}
	
	void removeTab(TabEntry tab)
	{
		// This is -1 when the tab is not in the pane; the walk below then starts from the last
		// tab.
		int tabIndex = this.tabbedPane.indexOfComponent(tab.getPanel());
		
		if ((tabIndex >= 0) && (tabIndex < this.tabbedPane.getTabCount()))
		{
			int index = indexOfTab(tab.getPanel());
			
			if (index != -1)
			{
				// Only a tab still shown in the pane has its key bindings released and its busy
				// flag cleared.
				this.tabs.get(index).getContent().unbindKeys();
				this.tabs.get(index).getContent().setBusy(false);
			}
		}
		
		// Walk backwards (wrapping around) to the first tab the guard lets us enter
		Integer tNum = null;
		// With 4 tabs and tabIndex 2, the tabs visited are 1, 0, 3; the closing tab 2 is skipped.
		// Coming back to 1 ends the loop with no new selection.
		int i = tabIndex;

		while(true)
		{
			if (i > 0)
				i--;
			else
				i = this.tabbedPane.getTabCount() - 1;
			
			if (tNum == null) {
				tNum = Integer.valueOf(i);
			} else if (i == tNum.intValue()) {
				break;
			}
			
			DialogContent dc = this.tabs.get(i).getContent();
			// Skips the closing tab and any tab whose content the guard refuses. With a single
			// tab, the loop ends without selecting anything.
			if (i == tabIndex || (this.guard != null && !this.guard.canEnter(dc)))
				continue;
			this.tabbedPane.setSelectedIndex(i);
			int index = indexOfTab(this.tabbedPane.getSelectedComponent());
			if (index != -1)
			{
				try
				{
					this.tabs.get(index).getContent().resetKeyboard();
					this.tabs.get(index).getContent().setBusy(true);
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
			break;
		}
		
		int ti = indexOfTab(tab.getPanel());
		
		if (ti != -1)
			this.tabs.remove(ti);
		
		tab.getPanel().removeAll();
		this.tabbedPane.remove(tab.getPanel());
		
		// Removing the last tab returns the manager to its inactive state and tells every
		// registered TabLifecycle that the tabs are closed.
		if (this.tabbedPane.getTabCount() == 0)
		{
			this.tabs.clear();
			this.tabbedPane.removeAll();
			if (this.painter != null) {
				this.painter.uninstall(this.tabbedPane);
			}
			this.active = false;
			disposeListeners();
		}
	}
	
	/**
	 * A panel already in the pane is only reselected, not added twice. The first tab put into an
	 * empty pane also installs the painter and marks the manager active.
	 */
	final void addTab(TabEntry tab, boolean withClose)
	{
		boolean newTab = false;
		
		if (this.tabbedPane.getTabCount() == 0) {
			newTab = true;
		}
		
		int index = this.tabbedPane.indexOfComponent(tab.getPanel());
		
		if (index == -1)
		{
			if (tab.getIcon() == null)
				this.tabbedPane.addTab(tab.getTitle(), tab.getPanel());
			else
				this.tabbedPane.addTab(tab.getTitle(), tab.getIcon(), tab.getPanel());
			this.tabs.add(tab);
			index = this.tabbedPane.indexOfComponent(tab.getPanel());
		}
		
		this.tabbedPane.setSelectedIndex(index);
		// The keyboard is reset before the content's setBusy(true) is called.
		showSelected();
		activateSelected();

		if (newTab)
		{
			Color c = Color.WHITE;
			if ((this.colors != null) && this.colors.isSelected())
			{
				c = this.colors.getColor();
			}
			
			if (this.painter != null)
			{
				this.painter.install(this.tabbedPane, c);
			}
			
			this.active = true;
		}
	}
	
	final void updateTab(TabEntry tab)
	{
		int index = this.tabbedPane.indexOfComponent(tab.getPanel());
		
		if (index > -1)
		{
			this.tabbedPane.setTitleAt(index, tab.getTitle());
			if (tab.getIcon() != null)
			{
				this.tabbedPane.setIconAt(index, tab.getIcon());
			}
		}
	}
	
	/**
	 * Indexes at or past the tab count are ignored. The old tab's keys are unbound before the new
	 * tab takes the selection.
	 */
	public void selectTab(int index)
	{
		if (this.tabbedPane.getTabCount() <= index)
			return;
		
		hideSelected();
		this.tabbedPane.setSelectedIndex(index);
		showSelected();
		activateSelected();
	}
	
	private void disposeListeners()
	{
		for (Object obj : this.closeables)
			((TabLifecycle)obj).tabsClosed();
	}
	
	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
	throws T
	{
		// The cast is unchecked and erased, so the throwable propagates as it is; the
		// RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
