/*
 * Declares callbacks only: the add methods take DataNode sections or decimal totals, save writes
 * through a DbConnection and reports failure as CashDeskException, and the snapshot pair marks a
 * state to return to.
 */
package unnamed;

/**
 * Receiver of one register's day of sales documents, building its daily takings.
 */
interface CashDeskEvents {

    int getDocId();

    ChangeDate getStartDate();

    int getCashRegisterId();

    void setActive(boolean active);

    void addProducts(DataNode root);

    void addDeletedItems(DataNode node);

    void addVatReport(DataNode root);

    void addDeposits(DataNode node);

    void addWithdrawals(DataNode node);

    void addBillPayments(DataNode node);

    void addTotals(DecimalValue total, DecimalValue vat);

    void save(DbConnection conn) throws CashDeskException;

    void saveSnapshot();

    void restoreSnapshot();
}
