package unnamed;

/**
 * Mutable status of one client, refreshed from a ClientSessionInfo by update. Fields are public
 * and can change outside update.
 */
public class PosEntry implements PosState {
    public int number = 0;
    public PosType type = PosType.Pos;
    public ItemInfo [] clientStatuses = new ItemInfo [0];
    public ItemInfo [] serverStatuses = new ItemInfo [0];
    public String warning = null;
    public ErrorInfo lastError = null;
    public ErrorInfo [] errors = new ErrorInfo [0];
    /**
     * sessionOpenMark is set to -1 only while a session is open.
     */
    public int sessionOpenMark = 0;
    public int minutesLate = 0;
    public ChangeDate sessionStart = null;
    public ChangeDate sessionStop = null;
    public ChangeDate lastStatusChange = null;
    public String message = null;
    public boolean disconnected = true;
    public int versions [] = new int [0];
    public ReceiptData pos = null;
    public AdvanceInfo advance = null;
    public String scServerName = null;

    @Override
    public AdvanceInfo getAdvance() {
        return this.advance;
    }

    @Override
    public String getScServerName() {
        return this.scServerName;
    }

    /**
     * Takes the session state of a status row for this POS, and the name of the server that sent it.
     */
    public void applyResult(PosResult result, int sessionTimeLimit, int minutesLag, int maxSecondFrameDiff) {
        this.scServerName = result.serverName;
        update(result, sessionTimeLimit, minutesLag, maxSecondFrameDiff);
    }

    @Override
    public ReceiptData getPos() {
        return this.pos;
    }

    @Override
    public ErrorInfo[] getErrors() {
        return this.errors;
    }

    @Override
    public int getMinutesLate() {
        return this.minutesLate;
    }

    @Override
    public ErrorInfo getLastError() {
        return this.lastError;
    }

    @Override
    public ItemInfo [] getClientStatuses() {
        return this.clientStatuses;
    }

    @Override
    public ItemInfo [] getServerStatuses() {
        return this.serverStatuses;
    }

    @Override
    public PosType getClientType() {
        return this.type;
    }

    @Override
    public int getNumber() {
        return this.number;
    }

    @Override
    public ChangeDate getSessionStart() {
        return this.sessionStart;
    }

    @Override
    public ChangeDate getSessionStop() {
        return this.sessionStop;
    }

    @Override
    public boolean isDisconnected() {
        return this.disconnected;
    }

    @Override
    public String getWarning() {
        return this.warning;
    }

    /**
     * All limits are in minutes. A sessionTimeLimit of zero or less leaves disconnected false whenever a
     * session exists. A maxSecondFrameDiff of -1 skips the clock check.
     */
    public void update(ClientSessionInfo session, int sessionTimeLimit, int minutesLag, int maxSecondFrameDiff) {
        ChangeDate now = DateTimeFactory.now();
        this.versions = session.versions;
        this.sessionStart = session.sessionStart;
        this.sessionStop = session.sessionStop;
        this.lastStatusChange = session.sessionStop;
        // If no session ever happened, minutesLate is -1 and the entry counts as disconnected.
        if (session.sessionStart == null && session.sessionStop == null) { // sesji nie było
            this.minutesLate = -1;
            this.disconnected = true;
        } else if (session.sessionStart != null && session.sessionStop == null) {
            // Open session: minutes run from start to now, and now is also written into the
            // caller's session.sessionStop.
            this.sessionOpenMark = -1;
            long diff = now.toDate().getTime() - session.sessionStart.toDate().getTime();
            session.sessionStop = now;
            // Integer division truncates, so 119999 ms gives 1 minute.
            int minutes = (int) (diff / 60000);
            // Below minutesLag, minutesLate keeps its previous value.
            if (minutes >= minutesLag) {
                this.minutesLate = minutes;
            }
            // disconnected becomes true only once the elapsed minutes reach a positive limit. For
            // example, a limit of 30 and 45 elapsed minutes gives true.
            if (sessionTimeLimit > 0 && minutes >= sessionTimeLimit) {
                this.disconnected = true;
            } else {
                this.disconnected = false;
            }
        } else if (session.sessionStart.compareTo(session.sessionStop) > 0) {
            // Start after stop means a new session is open. minutesLate is the pause between the
            // last stop and this start, and the disconnection uses the time since start.
            int minutes = (int) ((session.sessionStart.toDate().getTime() - session.sessionStop.toDate().getTime())
                            / 60000);
            if (minutes >= minutesLag) {
                this.minutesLate = minutes;
            }
            minutes = (int) ((now.toDate().getTime() - session.sessionStart.toDate().getTime())
                            / 60000);
            if (sessionTimeLimit > 0 && minutes >= sessionTimeLimit) {
                this.disconnected = true;
            } else {
                this.disconnected = false;
            }
        } else if (session.sessionStart.compareTo(session.sessionStop) <= 0) {
            // Stop at or after start: the disconnection is measured from the start of the last session to
            // now. When not disconnected, minutesLate is reset to 0.
            int minutes = (int) ((now.toDate().getTime() - session.sessionStart.toDate().getTime())
                            / 60000);
            if (minutes >= minutesLag) {
                this.minutesLate = minutes;
            }
            if (sessionTimeLimit > 0 && minutes >= sessionTimeLimit) {
                this.disconnected = true;
            } else {
                this.disconnected = false;
                this.minutesLate = 0;
            }
        }
        this.lastError = session.lastError;
        this.clientStatuses = session.clientStatuses;
        this.errors = session.errors;
        this.serverStatuses = session.serverStatuses;
        // The clock check needs both times. The difference is in whole minutes, so clocks 150 s
        // apart give 2.
        if (session.clientTime == null || session.serverTime == null) {
        } else {
            this.warning = null;
            if (maxSecondFrameDiff != -1) {
                long diff = Math.abs(session.clientTime.toDate().getTime()
                                - session.serverTime.toDate().getTime()) / 60000;
                if (diff > maxSecondFrameDiff) {
                    String msg = "";
                    msg += ("UWAGA! Czas lokalny kasy różni się od czasu serwera o więcej niż " + maxSecondFrameDiff + " min.");
                    msg += ("\n  Czas serwera: " + session.serverTime.format("dd.MM.yyyy HH:mm:ss"));
                    msg += ("\n  Czas kasy:    " + session.clientTime.format("dd.MM.yyyy HH:mm:ss"));
                    this.warning = msg;
                }
            }
        }
        this.message = session.message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
