package unnamed;

/**
 * Kind of in-store code to generate: EAN-8, EAN-13 (both with a prefix and a check digit) or a
 * plain number.
 */
public enum BarcodeType2 {
    Numeric,
    Ean8,
    Ean13
}
