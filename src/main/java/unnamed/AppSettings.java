package unnamed;

/**
 * Options of the status panel, read from section ScsStatusPanel of the config; reload reads them
 * again after the configuration dialog saved them.
 */
public class AppSettings {
    static final String SECTION = "ScsStatusPanel";

    private static ConfigStore configRoot = null;
    private static AppSettings options = null;

    private final PosType mode;
    private final boolean manualRefresh;
    private final int sessionTimeLimit;
    private final int minutesLag;
    private final int maxClockDiff;
    private final int sidePanelWidth;

    private AppSettings(ConfigReader cr) {
        mode = PosType.valueOf(cr.readStringOrDefault("Mode", PosType.Pos.toString()));
        manualRefresh = cr.readBooleanOrDefault("ManualRefresh", false);
        sessionTimeLimit = cr.readIntOrDefault("SessionTimeLimit", 30);
        minutesLag = cr.readIntOrDefault("MinutesLag", 0);
        maxClockDiff = cr.readIntOrDefault("MaxClockDiff", 5);
        sidePanelWidth = cr.readIntOrDefault("SidePanelWidth", 220);
    }

    public static void load(ConfigStore root) {
        configRoot = root;
        reload();
    }

    public static void reload() {
        options = new AppSettings(ConfigStore.open(configRoot, SECTION));
    }

    public static AppSettings getOptions() {
        return options;
    }

    public static ConfigStore getConfigRoot() {
        return configRoot;
    }

    public PosType getMode() {
        return mode;
    }

    public boolean isManualRefresh() {
        return manualRefresh;
    }

    /** Minutes after the last session start when a POS counts as disconnected. */
    public int getSessionTimeLimit() {
        return sessionTimeLimit;
    }

    public int getMinutesLag() {
        return minutesLag;
    }

    /** Largest allowed difference of the POS and server clocks in minutes; -1 turns the check off. */
    public int getMaxClockDiff() {
        return maxClockDiff;
    }

    public int getSidePanelWidth() {
        return sidePanelWidth;
    }
}
