package pl.com.galnolix.pos72db;

/**
 * Temporary (ho) until SRV's DocumentType lands: kinds of documents a POS numbers.
 */
public enum DocumentType {
    RECEIPT, INVOICE, CANCEL_RECEIPT
}
