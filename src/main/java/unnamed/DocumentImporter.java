package unnamed;

/**
 * Receiver of one register's day of sales documents, writing them as receipts (Paragon) and the
 * day's sales document with its items.
 */
interface DocumentImporter {

    DateValue getSaleDate();

    int getRegisterId();

    DecimalValue getTotalAmount();

    DecimalValue getTotalInCurrency();

    int getRegisterNumber();

    void setCommitOnSave(boolean commitOnSave);

    boolean checkIsDocUpdated(DataNode documentDn, DbConnection dp, boolean releaseDp) throws ImportException;

    void addProducts(DataNode documentDn, DbConnection dp, boolean releaseDp) throws ImportException;

    void addPayment(DataNode documentDn, DbConnection dp, boolean releaseDp);

    void addCancelledReceipt(DataNode documentDn, DbConnection dp, boolean releaseDp);

    void addDeposit(DataNode documentDn, DbConnection dp, boolean releaseDp);

    void addWithdrawal(DataNode documentDn, DbConnection dp, boolean releaseDp);

    void commitDocument(DbConnection dp, boolean releaseDp) throws ImportException;

    void saveState();

    void restoreState();
}
