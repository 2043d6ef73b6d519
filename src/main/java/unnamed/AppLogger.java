/*
 * A java.util.logging Logger without a resource bundle, adding logException to log a message with
 * its throwable.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The programs' log; made by LogFactory.createLogger.
 */
public class AppLogger extends Logger {

    AppLogger(String name) {
        super(name, null);
    }

    public void logException(Level level, String message, Throwable thrown) {
        this.log(level, message, thrown);
    }
}
