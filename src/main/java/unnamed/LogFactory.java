package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

/**
 * Makes file logs.
 */
public class LogFactory {

    /**
     * A logger writing to dir/name0.log (up to count files of limitBytes each, appended across
     * runs) the records of the given level and above. The directory is created when missing.
     */
    public static AppLogger createLogger(String name, String dir, int limitBytes, int count, Level level) {
        try {
            new File(dir).mkdirs();
            FileHandler handler = new FileHandler(new File(dir, name + "%g.log").getPath(), limitBytes, count, true);
            handler.setFormatter(new SimpleFormatter());
            handler.setEncoding("UTF-8");
            AppLogger logger = new AppLogger(name);
            logger.setUseParentHandlers(false);
            logger.addHandler(handler);
            logger.setLevel(level);
            return logger;
        } catch (IOException e) {
            throw new UncheckedIOException("Nie można utworzyć pliku logu w " + dir, e);
        }
    }
}
