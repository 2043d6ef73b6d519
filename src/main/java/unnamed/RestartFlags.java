package unnamed;

/**
 * Raised by the import when shop groups or a POS's warehouse changed on the server; the window
 * then shows its restart notices.
 */
public class RestartFlags {
    private static volatile boolean groupRestart = false;
    private static volatile boolean posRestart = false;

    public static boolean isGroupRestart() {
        return groupRestart;
    }

    public static void setGroupRestart(boolean restart) {
        groupRestart = restart;
    }

    public static boolean isPosRestart() {
        return posRestart;
    }

    public static void setPosRestart(boolean restart) {
        posRestart = restart;
    }

    public static boolean isRestartRequired() {
        return groupRestart || posRestart;
    }
}
