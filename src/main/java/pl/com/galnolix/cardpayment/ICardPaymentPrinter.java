/*
 * Declares the printing operations a card payment module can request. These are one method per
 * receipt kind, each taking transaction data and a risk flag, plus a daily report printer,
 * free-form document printing with line-length queries, and printer release. Nested interfaces
 * describe what a receipt or a daily report reads, and enums name the print and report modes.
 */
package pl.com.galnolix.cardpayment;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import unnamed.ChangeDate;
import unnamed.DecimalValue;
import unnamed.PrintLine;
import unnamed.ShopInfo;

public interface ICardPaymentPrinter {

  /**
   * The printRT methods share one signature and differ only by receipt kind. Each receives the
   * transaction data and the isRisk flag and may throw ECardPaymentPrinterException.
   */
  public void printRTAS(IEFTPrintableData EFTTPL, boolean isRisk)
          throws ECardPaymentPrinterException;
  public void printRTAP(IEFTPrintableData EFTTPL, boolean isRisk)
          throws ECardPaymentPrinterException;
  public void printRTAN(IEFTPrintableData EFTTPL, boolean isRisk)
          throws ECardPaymentPrinterException;
  public void printRTD(IEFTPrintableData EFTTPL, boolean isRisk)
          throws ECardPaymentPrinterException;
  public void printRTE(IEFTPrintableData EFTTPL, boolean isRisk)
          throws ECardPaymentPrinterException;
  public void printRTC(IEFTPrintableData EFTTPL, boolean isRisk)
          throws ECardPaymentPrinterException;

  /**
   * Unlike the receipt methods, the daily report declares no checked exception.
   */
  public void printCardPaymentDailyReport(
          IEFTDailyReportPrintableData data, REPORT_MODE type);

  /**
   * Two forms: plain strings with a label, or PrintLine objects.
   */
  public void printCardPaymentDocument(String[] text, String label);
  public void printCardPaymentDocument(PrintLine[] text);
  /**
   * Callers can query the normal and bold line lengths to lay out text before calling
   * printCardPaymentDocument.
   */
  public int getCardPaymentDocumentNormalLineLenght();
  public int getCardPaymentDocumentBoldLineLenght();

  public void freePrinter(boolean fullcut, boolean force_feed, String text);
  
  /**
   * The constant names keep their spelling as written, such as ORGINAL_ONLY.
   */
  public enum PRINT_MODE {

    ORIGINAL_AND_COPY,
    ORIGINAL_AND_ASK_FOR_COPY,
    ORGINAL_ONLY,
    NO_ORIGINAL_AND_ASK_FOR_COPY,
    SCO,
    NONE
  }

  /**
   * Data for the daily report: for each category an amount getter is paired with a count getter,
   * followed by the totals, the DCC sale and refund figures, the date and the transactions.
   */
  public interface IEFTDailyReportPrintableData {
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
     * Raw ArrayList, so the element type is not declared.
     */
    public ArrayList getTransactions();
  }

  /**
   * Per-transaction data read when printing one receipt.
   */
  public interface IEFTPrintableData {

    /* Typ transakcji */
    public String getTransactionType();

    public GregorianCalendar getDateTimeTransaction();

    public String getCardAcceptorTerminalIdentification();
    public String getCardAcceptorIdentificationCodeMID();
    public int getTransactionNumber();
    public int getBatchNumber();
    public int getSTAN();

    public String getCardName();
    public String getCommercialCode();

    public String getCardDataInputModeIndicator();

    public String getPrimaryAccountNumber_Receipt();
    public GregorianCalendar getDateExpiration();

    /**
     * The transaction amount is an int, while the cashback and DCC amounts use DecimalValue.
     */
    public int getAmountTransaction();

    public String getCardHolderVerificationIndicator();
    public String getApprovalCode();
    public String getAuthorizationSourceCode();
    public String getMessageReceipt();
    public String getResponseCode ();
    public int getPOSNumber();
    public int getPOSTransactionNumber();
    public String getPOSCashierName();
    public ShopInfo getPOSShopInfo();

    public DecimalValue getCashbackAmountAuthorized();

    /* DCC */
    public DecimalValue getDCC_CurrencyAmount();
    public DecimalValue getDCC_ConversionRate();
    public String getDCC_CurrencyShortcut();
    public DecimalValue getDCC_ConversionCommision();
    public String getDCC_Statement();

    /** Kod usługi DCC
     */
    public String getDCC_Service();

    public String getDCC_ConversionMarkUp();

    public String getDCC_ConversionMarkUpText();

    /* EMV */
    public String getEMV_AID();
    public String getEMV_TC();
    public String getEMV_ATC();
    public String getEMV_AAC();
    public String getEMV_ARQC();
    
    /**
     * AUTORIZATION_METHOD, the nested enum, declares only UNKNOWN.
     */
    public AUTORIZATION_METHOD getAuthorizationMethod();

    public String getAuthorizationText();

    public String getReferenceCode();

    public String getService();

    /** Sposób autoryzacji transakcji */
    public enum AUTORIZATION_METHOD { UNKNOWN }
  }

  /** Rodzaj raportu dobowego */
  public enum REPORT_MODE { UNKNOWN }
}
