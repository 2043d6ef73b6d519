package unnamed;

/**
 * A session row for one POS number, from the server named serverName.
 */
public class PosResult extends ClientSessionInfo {
    public int posNumber;
    public String serverName;

    public PosResult(DataNode row, String serverName) {
        super(row);
        this.posNumber = row.getInt("ClientNumber");
        this.serverName = serverName;
    }
}
