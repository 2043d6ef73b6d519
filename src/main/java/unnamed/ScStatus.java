package unnamed;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

/**
 * Starts the status panel SCStatus. The config file's section ScsStatusPanel gives the status
 * server (ServerName, Host, Port), the other ScServers (ScServers: names, each a section with Host
 * and Port), LogDir and the panel's options (see AppSettings, CellStyles).
 */
public class ScStatus {

    public static void main(String[] args) throws Exception {
        open(args[0]);
    }

    /**
     * Opens the window and starts its refresh thread, which is returned.
     */
    static RefreshWorker open(String configPath) throws Exception {
        ConfigStore config = ConfigLoader.load(configPath);
        AppSettings.load(config);
        ConfigReader cr = ConfigStore.open(config, AppSettings.SECTION);
        DataSource main = new DataSource(cr.readStringOrDefault("ServerName", "SCServer"), cr.readStringOrDefault("Host", "127.0.0.1"), cr.readInt("Port"));
        ArrayList<DataSource> sources = new ArrayList<DataSource>();
        for (String name : cr.readStringArrayOrDefault("ScServers", new String[0])) {
            sources.add(new DataSource(name, config.readStringOrDefault(name, "Host", "127.0.0.1"), config.readInt(name, "Port")));
        }
        AppContext.init(new DataImporter(), main, sources);
        final AppLogger logger = LogFactory.createLogger("SCStatus", cr.readStringOrDefault("LogDir", "log"), 1000000, 3, Level.INFO);
        final AtomicReference<MainWindow> window = new AtomicReference<MainWindow>();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                AppFrame frame = new AppFrame("SCStatus");
                window.set(new MainWindow(frame, AppFonts.normalFont, AppFonts.boldFont, AppFonts.largeFont, logger));
                frame.setSize(1200, 760);
                frame.setVisible(true);
            }
        });
        RefreshWorker worker = new RefreshWorker(window.get(), AppSettings.getOptions().getMode());
        Thread thread = new Thread(worker, "Refresh");
        thread.setDaemon(true);
        thread.start();
        return worker;
    }
}
