package unnamed;

/**
 * Type of the values of a field or of the elements of an array in the data tree.
 */
public enum ParamType {
    INTEGER, STRING, BIGDECIMAL, BOOLEAN, DATE, STRUCT, TABLE
}
