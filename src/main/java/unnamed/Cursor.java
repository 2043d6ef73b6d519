package unnamed;

/**
 * Iterator over rows of the data tree, e.g. a table sent back as a reply.
 */
public interface Cursor {

    boolean hasNext();

    DataNode next();

    /**
     * Releases what the cursor holds; further rows are not read.
     */
    void close();

    String getName();
}
