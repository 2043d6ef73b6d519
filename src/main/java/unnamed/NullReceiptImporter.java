package unnamed;

/**
 * Importer of a session whose POS writes its documents itself (DocumentWriteMode.Online): nothing
 * is booked, the reply is empty.
 */
class NullReceiptImporter implements ReceiptImporter {

    @Override
    public DataNode importReceipt(DataNode receipt, DbSession db) {
        return new DataMap();
    }

    @Override
    public DataNode importBillPayment(DataNode receipt, DbSession db) {
        return new DataMap();
    }

    @Override
    public DataNode importVatReport(DataNode report, DbSession db) {
        return new DataMap();
    }
}
