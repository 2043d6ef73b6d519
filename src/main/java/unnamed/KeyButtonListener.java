/*
 * Key action that ButtonGridModel binds to a button shortcut. On each event it looks up the button
 * by id in the owning ButtonGridPanel and clicks it on key release, so a press and release
 * together click once.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

import pl.com.galnolix.keyboard.KeyAction;

class KeyButtonListener
    implements KeyAction
{

    KeyButtonListener(ButtonGridPanel owner, String buttonid)
    {
        this.owner = owner;
        this.buttonid = buttonid;
    }

    @Override
    public boolean perform(Component source, int eventId, KeyEvent event)
    {
        JButton button = owner.getButton(buttonid);
        if(button != null)
            switch(eventId)
            {
            // Only the key release clicks the button.
            case KeyEvent.KEY_RELEASED: 
                button.doClick();
                break;
            }
        // Returns true for every event, including presses and ids with no button.
        return true;
    }

    String buttonid;
    final ButtonGridPanel owner;
}
