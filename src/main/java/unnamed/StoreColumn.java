/*
 * Columns StoreTableModel can show, each with its own header, width and getter.
 */
package unnamed;

enum StoreColumn {

    NAZWA,
    NR,
    MCUID,
    DOMYSLNY_NUMER_KASY
}
