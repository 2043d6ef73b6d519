package unnamed;

import java.awt.event.ActionEvent;

/**
 * Runs a toolbar command by its button id.
 */
interface CommandListener {
    void onCommand(String command, String params[], ActionEvent e);
}
