package unnamed;

/**
 * The receipt-rules module: rules applied to whole receipts, kept in RegulaPar. This program
 * carries it, so its tables are there.
 */
class ReceiptRulesModule {

    static boolean isInstalled() {
        return true;
    }
}
