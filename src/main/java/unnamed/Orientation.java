/*
 * Direction in which WrapLayout lines run: rows or columns.
 */
package unnamed;

public enum Orientation {
    Vertical, Horizontal
};
