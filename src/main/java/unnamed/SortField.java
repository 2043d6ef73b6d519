package unnamed;

/**
 * What POS tiles are sorted by; the constant name is saved in TilesDefaultPosSort.
 */
enum SortField {
    NUMBER("Numer kasy"), NAME("Nazwa kasy"), SHOP("Sklep"), STATE("Stan połączenia");

    final String label;

    SortField(String label) {
        this.label = label;
    }
}
