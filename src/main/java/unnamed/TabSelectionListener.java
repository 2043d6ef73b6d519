/*
 * Registered by the TabManager constructor. On each selection change it resets the selected
 * content's keyboard, then calls its setBusy(true).
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabSelectionListener implements ChangeListener 
{
	final TabManager owner;

	TabSelectionListener(TabManager owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		this.owner.showSelected();
		this.owner.activateSelected();
	}
}
