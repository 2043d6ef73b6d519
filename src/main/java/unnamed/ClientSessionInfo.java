/*
 * Unpacks one status row into public fields: version numbers, session start and stop, client and
 * server clocks, the current server error, older errors and two status lists. Each field starts as
 * an empty array or null, and the constructor overwrites it from the row through DataReader.
 * lastError is set only when the row has a ServerError value, and message copies that error's
 * text. toError wraps an error node in an ErrorInfo that holds a new Exception with the stored
 * message and the stored time.
 */
package unnamed;

/**
 * One client's session state as a statusReadInfoByTime row gives it; PosEntry.update reads it.
 */
public class ClientSessionInfo {
    public int versions [] = new int [0];
    public ChangeDate sessionStart = null;
    public ChangeDate sessionStop = null;
    public ErrorInfo lastError = null;
    public ErrorInfo [] errors = new ErrorInfo [0];
    public ItemInfo [] clientStatuses = new ItemInfo [0];
    public ItemInfo [] serverStatuses = new ItemInfo [0];
    public ChangeDate clientTime = null;
    public ChangeDate serverTime = null;
    public String message = null;

    public ClientSessionInfo(DataNode row) {
        DataArray vers = DataReader.readArray(row, "ApplicationVersion");
        this.versions = new int [vers.size()];
        for (int i = 0; i < vers.size(); i++) {
            // The array keeps the row's order and length, with each element converted by
            // JsonUtils.toInt.
            this.versions[i] = JsonUtils.toInt(vers.get(i));
        }
        this.sessionStart = DataReader.readDate(row, "LastSessionStart");
        this.sessionStop = DataReader.readDate(row, "LastSessionStop");
        this.clientTime = DataReader.readDate(row, "LocalClientTime");
        this.serverTime = DataReader.readDate(row, "ServerTime");
        if (row.hasValue("ServerError")) {
            this.lastError = toError(row.getNode("ServerError"));
        }
        DataArray older = DataReader.readArray(row, "OldClientServerTab");
        this.errors = new ErrorInfo [older.size()];
        for (int i = 0; i < older.size(); i++) {
            // Each element is cast to DataNode, so an element that is not a node throws
            // ClassCastException and aborts the constructor.
            this.errors[i] = toError((DataNode) older.get(i));
        }
        this.clientStatuses = toItems(DataReader.readArray(row, "ClientErrorTab"));
        this.serverStatuses = toItems(DataReader.readArray(row, "OldClientErrorTab"));
        if (this.lastError != null) {
            // When the row has no ServerError, lastError is null and message stays null.
            this.message = this.lastError.getException().getMessage();
        }
    }

    private static ItemInfo [] toItems(DataArray rows) {
        ItemInfo [] items = new ItemInfo [rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            items[i] = new ItemInfo((DataNode) rows.get(i));
        }
        return items;
    }

    /**
     * A server error as ServiceCodes.encode writes it: its message (ErrorMsg) and time (Time).
     */
    private static ErrorInfo toError(DataNode node) {
        // The Exception only carries the message for ErrorInfo; it is never thrown.
        final Exception exception = new Exception(DataReader.readString(node, "ErrorMsg"));
        final ChangeDate time = DataReader.readDate(node, "Time");
        return new ErrorInfo() {
            public Exception getException() {
                return exception;
            }

            public ChangeDate getTime() {
                return time;
            }
        };
    }
}
