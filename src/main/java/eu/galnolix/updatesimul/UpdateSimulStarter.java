/*
 * Runnable that builds an UpdateSimulFrame from the stored title and data file and shows it. Any
 * exception thrown while building or showing the frame is logged at SEVERE under the UpdateSimul
 * class name instead of propagating.
 */
package eu.galnolix.updatesimul;

import java.util.logging.Level;
import java.util.logging.Logger;

final class UpdateSimulStarter implements Runnable{
    final String title;
    final String dataFile;

    UpdateSimulStarter (String title, String dataFile) {
        this.title = title;
        this.dataFile = dataFile;
    }

    @Override
    public void run() {
        try {
            new UpdateSimulFrame (title, dataFile).setVisible (true);
        }catch (Exception ex) {
            Logger.getLogger(UpdateSimul.class.getName()).log (Level.SEVERE, null, ex);
        }
    }

}
