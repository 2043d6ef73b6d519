package unnamed;

/**
 * The options attribute of a customer (AttributeEncoder text); only the processing consent
 * (ZgodaPrzetwarzania) is changed here, the other options are kept.
 */
class CustomerOptions {

    private final DataMap options = new DataMap();

    CustomerOptions(String value) {
        for (String entry : BarcodeUtil.split(value, "[;]")) {
            int at = entry.indexOf('=');
            if (at > 0) {
                this.options.put(entry.substring(0, at), entry.substring(at + 1));
            }
        }
    }

    void setProcessingConsent(Boolean consent) {
        this.options.put("ZgodaPrzetwarzania", Boolean.TRUE.equals(consent) ? "1" : "0");
    }

    String toValue() {
        return AttributeEncoder.encode(this.options);
    }
}
