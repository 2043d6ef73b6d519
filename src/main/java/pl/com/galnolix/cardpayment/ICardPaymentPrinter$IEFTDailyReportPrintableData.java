package pl.com.galnolix.cardpayment;

import java.util.ArrayList;

import unnamed.ChangeDate;
import unnamed.DecimalValue;

/**
 * Each category pairs a DecimalValue amount with an int transaction count.
 */
public interface ICardPaymentPrinter$IEFTDailyReportPrintableData {
    public String getReceiptBegin();

    public String getReceiptEnd();

    public String getTID();

    public String getMID();

    public DecimalValue getSaleAmount();
    public int getSaleNumber();

    public DecimalValue getSaleCancelAmount();
    public int getSaleCancelNumber();

    public DecimalValue getRefundAmount();
    public int getRefundNumber();

    public DecimalValue getRefundCancelAmount();
    public int getRefundCancelNumber();

    public DecimalValue getCashBackAmount();
    public int getCashBackNumber();

    public DecimalValue getTotalAmount();
    public int getTotalNumber();

    public DecimalValue getDCCSaleAmount();
    public int getDCCSaleNumber();

    public DecimalValue getDCCRefundAmount();
    public int getDCCRefundNumber();

    public ChangeDate getDate();

    /**
     * This is a raw ArrayList, so the element type is not fixed here and callers must cast.
     */
    public ArrayList getTransactions();
  }
