package eu.galnolix.updatesimul;

import java.awt.EventQueue;

/**
 * Update simulator: shows a window with the given title and the text of the given data file.
 * Arguments: title, data file.
 */
public class UpdateSimul {

    public static void main (String[] args) {
        EventQueue.invokeLater (new UpdateSimulStarter (args[0], args[1]));
    }
}
