package unnamed;

/**
 * Text forms for BarcodeUtil.convert: UTF8 is ordinary text; WINDOWS holds one char per
 * windows-1250 byte, as the label printer reads and writes it.
 */
public enum Charsets {
    UTF8,
    WINDOWS
}
