package pl.com.galnolix.cardpayment;

import unnamed.PrintLine;

/**
 * Only the printRT* methods and their subtype additions declare ECardPaymentPrinterException.
 * Report, document and freePrinter calls declare no checked exception.
 */
public interface ICardPaymentPrinter {

  /**
   * All printRT* variants share one signature: the data to print and the isRisk flag.
   */
  public void printRTAS(ICardPaymentPrinter$IEFTPrintableData EFTTPL, boolean isRisk)
          throws ECardPaymentPrinterException;
  public void printRTAP(ICardPaymentPrinter$IEFTPrintableData EFTTPL, boolean isRisk)
          throws ECardPaymentPrinterException;
  public void printRTAN(ICardPaymentPrinter$IEFTPrintableData EFTTPL, boolean isRisk)
          throws ECardPaymentPrinterException;
  public void printRTD(ICardPaymentPrinter$IEFTPrintableData EFTTPL, boolean isRisk)
          throws ECardPaymentPrinterException;
  public void printRTE(ICardPaymentPrinter$IEFTPrintableData EFTTPL, boolean isRisk)
          throws ECardPaymentPrinterException;
  public void printRTC(ICardPaymentPrinter$IEFTPrintableData EFTTPL, boolean isRisk)
          throws ECardPaymentPrinterException;

  public void printCardPaymentDailyReport(
          ICardPaymentPrinter$IEFTDailyReportPrintableData data, ICardPaymentPrinter$REPORT_MODE type);

  public void printCardPaymentDocument(String[] text, String label);
  public void printCardPaymentDocument(PrintLine[] text);
  public int getCardPaymentDocumentNormalLineLenght();
  public int getCardPaymentDocumentBoldLineLenght();

  public void freePrinter(boolean fullcut, boolean force_feed, String text);
  
}
