package unnamed;

/**
 * Books the sales documents a POS sends in one session into the store database, as the session's
 * DocumentWriteMode asks.
 */
interface ReceiptImporter {

    /**
     * A receipt sent again in the same session is booked once; the repeat gets the first reply.
     */
    DataNode importReceipt(DataNode receipt, DbSession db) throws ImportException;

    /**
     * A receipt paying bills (BillInfo).
     */
    DataNode importBillPayment(DataNode receipt, DbSession db) throws ImportException;

    /**
     * The daily fiscal report: gross takings and VAT per rate (vatInfo).
     */
    DataNode importVatReport(DataNode report, DbSession db) throws ImportException;
}
