package unnamed;

/**
 * Read access to an ordered list of values in the data tree.
 */
public interface DataArray {

    int size();

    Object get(int index);
}
