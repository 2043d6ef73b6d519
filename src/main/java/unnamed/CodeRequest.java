package unnamed;

/**
 * What Product.generateCode is asked for: the code type, the prefix of EAN codes, the first plain
 * number, and whether gaps below the highest number may be reused.
 */
public class CodeRequest {

    private final BarcodeType2 barcodeType;

    private final String prefix;

    private final int startNumber;

    private final boolean recycle;

    public CodeRequest(BarcodeType2 barcodeType, String prefix, int startNumber, boolean recycle) {
        this.barcodeType = barcodeType;
        this.prefix = prefix;
        this.startNumber = startNumber;
        this.recycle = recycle;
    }

    public BarcodeType2 getBarcodeType() {
        return this.barcodeType;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public int getStartNumber() {
        return this.startNumber;
    }

    public boolean isRecycle() {
        return this.recycle;
    }
}
