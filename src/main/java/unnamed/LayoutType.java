package unnamed;

/**
 * How a product is laid out on a pallet; the code is what the layout text stores.
 */
public enum LayoutType {
    sktPalety(0),
    sktMix(1),
    sktWarstwy(2);

    private final int code;

    LayoutType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
