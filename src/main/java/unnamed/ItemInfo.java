package unnamed;

/**
 * One row of a POS's exception table (ExceptionTab), kept as the POS sent it.
 */
public class ItemInfo {
    private final DataNode row;

    public ItemInfo(DataNode row) {
        this.row = row;
    }

    public DataNode getRow() {
        return this.row;
    }
}
