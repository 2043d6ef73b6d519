package unnamed;

/**
 * Turns a source row into the fields sent for it.
 */
interface RowConverter {

    DataNode convert(DataNode row);
}
