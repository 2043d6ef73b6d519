/*
 * Gives each attribute column constant a fixed numeric code, read through getCode. The codes are 1
 * and 10 to 26, with 10 to 19 going to the ten kolnotAtrGastro columns in index order.
 */
package unnamed;

/**
 * Product attribute columns (AtrybutTowaru.Kolumna) read for the POS product feed.
 */
enum NoteColumn {
    kolnotNotatki(1),
    kolnotAtrGastro0(10),
    kolnotAtrGastro1(11),
    kolnotAtrGastro2(12),
    kolnotAtrGastro3(13),
    kolnotAtrGastro4(14),
    kolnotAtrGastro5(15),
    kolnotAtrGastro6(16),
    kolnotAtrGastro7(17),
    kolnotAtrGastro8(18),
    kolnotAtrGastro9(19),
    kolnotGastroSerwis(20),
    kolnotNrDrukarek(21),
    kolnotDanieNaWage(22),
    kolnotZestawJakoReceptura(23),
    kolnotUslugaGastronomiczna(24),
    kolnotUslugaCateringowa(25),
    kolnotPodlegaMPP(26);

    /**
     * The code, not the ordinal, is the column number, because the codes are not consecutive from
     * zero.
     */
    private final int code;

    NoteColumn(int code) {
        this.code = code;
    }

    int getCode() {
        return this.code;
    }
}
