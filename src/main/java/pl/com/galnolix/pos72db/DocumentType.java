package pl.com.galnolix.pos72db;

/**
 * Kinds of documents a POS numbers with its own counters.
 */
public enum DocumentType {
    RECEIPT,
    INVOICE,
    RECEIPT_REFUND,
    INVOICE_CORRECTION,
    PAY_IN,
    PAY_OUT,
    CANCEL_RECEIPT
}
