/*
 * Collects a terminal's daily report: header fields set once, plus a list of transactions appended
 * through addTransaction, with no totals stored. getAsPrintableData returns a view that recomputes
 * its totals from the list on every call. It does this by filtering with a type or DCC predicate,
 * then summing amounts or counting matches. Transactions added after the view was made therefore
 * still show up, and the view also hands out the live list itself.
 */
package pl.com.galnolix.cardpayment;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

import unnamed.ChangeDate;
import unnamed.DecimalValue;
import unnamed.DecimalValues;

/** Dane raportu dobowego terminala płatniczego. Sumy kategorii są liczone
 * z transakcji dodanych przez addTransaction.
 */
public class TCardPaymentDailyReportData {

  /** Rodzaj transakcji w raporcie */
  public enum TransactionType { SALE, SALE_CANCEL, REFUND, REFUND_CANCEL }

  /** Jedna transakcja raportu dobowego */
  public static class TDailyReportTransaction {
    /**
     * The money fields start at ZERO rather than null, so sums and the isZero checks work for
     * transactions whose setters were never called.
     */
    private DecimalValue amount = DecimalValues.ZERO;
    private DecimalValue cashback = DecimalValues.ZERO;
    /**
     * A non-zero currency amount is what marks a transaction as DCC for the dcc predicate; left at
     * ZERO, the transaction counts only in the plain totals.
     */
    private DecimalValue currencyAmount = DecimalValues.ZERO;
    private String authorizationCode, authorizationMethod, cardName, cardNumber, cardReadMethod,
        currencyName, transactionNumber;
    private ChangeDate date;
    /**
     * A transaction whose type is never set matches none of the per-type totals, but it still
     * counts in getTotalNumber.
     */
    private TransactionType type;

    public void setAmount(DecimalValue amount) { this.amount = amount; }
    public void setAuthorizationCode(String authorizationCode) { this.authorizationCode = authorizationCode; }
    public void setAuthorizationMethod(String authorizationMethod) { this.authorizationMethod = authorizationMethod; }
    public void setCardName(String cardName) { this.cardName = cardName; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public void setCardReadMethod(String cardReadMethod) { this.cardReadMethod = cardReadMethod; }
    public void setCashback(DecimalValue cashback) { this.cashback = cashback; }
    public void setCurrencyAmount(DecimalValue currencyAmount) { this.currencyAmount = currencyAmount; }
    public void setCurrencyName(String currencyName) { this.currencyName = currencyName; }
    public void setDate(ChangeDate date) { this.date = date; }
    public void setTransactionNumber(String transactionNumber) { this.transactionNumber = transactionNumber; }
    public void setType(TransactionType type) { this.type = type; }

    public DecimalValue getAmount() { return amount; }
    public String getCardName() { return cardName; }
    public String getCardNumber() { return cardNumber; }
    public String getTransactionNumber() { return transactionNumber; }
    public TransactionType getType() { return type; }
  }

  private ChangeDate date;
  private String MID, TID, receiptBegin, receiptEnd;
  /**
   * Final and appended to only; the printable view reads this same list, so it reflects every
   * later addTransaction.
   */
  private final ArrayList<TDailyReportTransaction> transactions = new ArrayList<>();

  public void setDate(ChangeDate date) { this.date = date; }
  public void setMID(String MID) { this.MID = MID; }
  public void setTID(String TID) { this.TID = TID; }
  public void setReceiptBegin(String receiptBegin) { this.receiptBegin = receiptBegin; }
  public void setReceiptEnd(String receiptEnd) { this.receiptEnd = receiptEnd; }

  public void addTransaction(TDailyReportTransaction transaction) {
    transactions.add(transaction);
  }

  /**
   * Starts from ZERO and adds the chosen value of each matching transaction in list order; with no
   * matches the result is ZERO, not null.
   */
  private DecimalValue sum(Predicate<TDailyReportTransaction> which, Function<TDailyReportTransaction, DecimalValue> value) {
    DecimalValue sum = DecimalValues.ZERO;
    for (TDailyReportTransaction t : transactions) {
      if (which.test(t)) {
        sum = sum.add(value.apply(t));
      }
    }
    return sum;
  }

  /**
   * Narrows the stream's long count to int, which holds any list size an ArrayList can reach.
   */
  private int count(Predicate<TDailyReportTransaction> which) {
    return (int) transactions.stream().filter(which).count();
  }

  /**
   * Matches by identity on the enum constant, so a null type never matches.
   */
  private static Predicate<TDailyReportTransaction> of(TransactionType type) {
    return t -> t.type == type;
  }

  /** Transakcja w walucie karty (DCC) */
  private static Predicate<TDailyReportTransaction> dcc(TransactionType type) {
    // For example, a SALE with currencyAmount 50.00 matches dcc(SALE), while a SALE with
    // currencyAmount ZERO matches only of(SALE).
    return t -> t.type == type && !t.currencyAmount.isZero();
  }

  /** Widok danych dla drukarki; suma całkowita to sprzedaż pomniejszona o anulowania i zwroty */
  public ICardPaymentPrinter.IEFTDailyReportPrintableData getAsPrintableData() {
    // An anonymous view over this object's fields and list: no values are copied when it is
    // created, and each getter reads the current state.
    return new ICardPaymentPrinter.IEFTDailyReportPrintableData() {
      public String getReceiptBegin() { return receiptBegin; }
      public String getReceiptEnd() { return receiptEnd; }
      public String getTID() { return TID; }
      public String getMID() { return MID; }
      public DecimalValue getSaleAmount() { return sum(of(TransactionType.SALE), t -> t.amount); }
      public int getSaleNumber() { return count(of(TransactionType.SALE)); }
      public DecimalValue getSaleCancelAmount() { return sum(of(TransactionType.SALE_CANCEL), t -> t.amount); }
      public int getSaleCancelNumber() { return count(of(TransactionType.SALE_CANCEL)); }
      public DecimalValue getRefundAmount() { return sum(of(TransactionType.REFUND), t -> t.amount); }
      public int getRefundNumber() { return count(of(TransactionType.REFUND)); }
      public DecimalValue getRefundCancelAmount() { return sum(of(TransactionType.REFUND_CANCEL), t -> t.amount); }
      public int getRefundCancelNumber() { return count(of(TransactionType.REFUND_CANCEL)); }
      // Cashback is selected by a non-zero cashback alone, whatever the transaction type, so a
      // cancelled sale that carries cashback is counted here too.
      public DecimalValue getCashBackAmount() { return sum(t -> !t.cashback.isZero(), t -> t.cashback); }
      public int getCashBackNumber() { return count(t -> !t.cashback.isZero()); }
      public DecimalValue getTotalAmount() {
        // Example: sales 100.00, sale cancels 20.00, refunds 15.00, refund cancels 5.00 gives
        // 100.00 - 20.00 - 15.00 + 5.00 = 70.00, since cancelling a refund adds money back.
        return getSaleAmount().subtract(getSaleCancelAmount()).subtract(getRefundAmount()).add(getRefundCancelAmount());
      }
      // Counts every transaction, cancellations and untyped ones included, so it need not equal
      // the sum of the per-type counts minus anything.
      public int getTotalNumber() { return transactions.size(); }
      public DecimalValue getDCCSaleAmount() { return sum(dcc(TransactionType.SALE), t -> t.amount); }
      public int getDCCSaleNumber() { return count(dcc(TransactionType.SALE)); }
      public DecimalValue getDCCRefundAmount() { return sum(dcc(TransactionType.REFUND), t -> t.amount); }
      public int getDCCRefundNumber() { return count(dcc(TransactionType.REFUND)); }
      public ChangeDate getDate() { return date; }
      // Returned as a raw ArrayList of TDailyReportTransaction, so callers must cast each element,
      // as the text printer does.
      public ArrayList getTransactions() { return transactions; }
    };
  }
}
