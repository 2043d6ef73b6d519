package unnamed;

/**
 * Position of a named field in a record array.
 */
public interface FieldIndex {

    int getIndex();
}
