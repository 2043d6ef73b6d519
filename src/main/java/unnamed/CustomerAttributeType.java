/*
 * Each constant carries the integer written to the database, from 1 to 7 in declaration order;
 * getCode returns it, for example 7 for znkoOpcje.
 */
package unnamed;

/**
 * Kinds of a customer's attributes (AtrybutKontr.Typ).
 */
enum CustomerAttributeType {
    znkoWojewodztwo(1),
    znkoPowiat(2),
    znkoGmina(3),
    znkoOdbPlatnik(4),
    znkoCzynnyPodatnikVat(5),
    znkoDataSprStatusuVat(6),
    znkoOpcje(7);

    private final int code;

    CustomerAttributeType(int code) {
        this.code = code;
    }

    int getCode() {
        return this.code;
    }
}
