/*
 * Two client kinds, Pos and Sklep, which status rows encode.
 */
package unnamed;

public enum PosType {
    Pos, Sklep;
}
