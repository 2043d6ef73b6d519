/*
 * Added by TabManager.refresh when the pane has no change listeners. On each selection change it
 * resets the selected content's keyboard, then calls setBusy(true).
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabSelectionRefresher implements ChangeListener 
{
	final TabManager owner;

	TabSelectionRefresher(TabManager owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		this.owner.showSelected();
		this.owner.activateSelected();
	}
}
