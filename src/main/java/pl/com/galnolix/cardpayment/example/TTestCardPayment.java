/*
 * Runs a console demo of the card payment module. It builds a text printer, a console dialog and a
 * demo terminal service from a configuration file, performs one sale for the given amount, then a
 * daily report, and finally disposes the service. TextPrinter writes every receipt and report
 * straight to a stream, ConsoleDialog shows terminal messages and reads the cashier's t/n answers,
 * and Editor carries one transaction's POS-side data and receives its outcome. Each operation gets
 * a fresh transaction object from the service, while both operations share the dialog and the
 * printer.
 */
package pl.com.galnolix.cardpayment.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TDailyReportTransaction;
import pl.com.galnolix.cardpayment.uposeft.TUposEftFactory;

import unnamed.ChangeDate;
import unnamed.ConfigLoader;
import unnamed.DateTimeFactory;
import unnamed.DecimalValue;
import unnamed.DecimalValues;
import unnamed.PrintLine;
import unnamed.ProgressListener;
import unnamed.SaleTransactionInfo;
import unnamed.ShopInfo;

/**
 * Przykład programu POS korzystającego z modułu płatności kartami: drukarka tekstowa,
 * okienko CardPayment na konsoli i edytor z kwotą; jedna sprzedaż na terminalu demo
 * i raport dobowy.
 * Uruchomienie: TTestCardPayment [kwota [plik konfiguracji]]
 */
public class TTestCardPayment {

  public static void main(String[] args) throws Exception {
    // The amount is text parsed by DecimalValues.fromString; with no arguments the sale is for
    // 12.34.
    String amount = args.length > 0 ? args[0] : "12.34";
    // The configuration path is used only when an amount is also given, because it is the second
    // argument.
    String configPath = args.length > 1 ? args[1] : "uposeft.conf";
    TextPrinter printer = new TextPrinter(System.out);
    ConsoleDialog dialog = new ConsoleDialog(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    // The same TextPrinter is passed as both the printer and the print container, so signature
    // slips, customer receipts and the daily report all end up on standard output.
    ICardPaymentService service = TUposEftFactory.createServiceUposEftDemo(
        ConfigLoader.getReader(ConfigLoader.load(configPath), "UposEft"), printer, printer);

    // POS number 1 and transaction number 1; the service reads these through the editor and passes
    // them to the terminal.
    Editor sale = new Editor(ICardPaymentEditor.CP_Direction.CPD_Sale, DecimalValues.fromString(amount), 1, 1, "Kasjer 1");
    // The editor is filled in by the service during execute, so the account number or declined
    // message is read only afterwards.
    boolean accepted = service.createTransaction(dialog).execute(sale);
    // On acceptance the masked card number set by the service is shown; otherwise the decline text
    // it stored is shown, which stays empty if none was set.
    System.out.println(accepted ? "Płatność przyjęta, karta " + sale.getAccountNumber() : sale.getDeclinedMessage());

    // A report needs no amount, so ZERO is passed; transaction number 2 keeps it distinct from the
    // sale.
    Editor report = new Editor(ICardPaymentEditor.CP_Direction.CPD_DayReport, DecimalValues.ZERO, 1, 2, "Kasjer 1");
    // The result is ignored, because the report path in the service returns true once the terminal
    // has printed.
    service.createTransaction(dialog).execute(report);
    // Called last, after both transactions, because the service forgets the current dialog here.
    service.dispose();
  }

  /** Kwota terminala w groszach jako tekst */
  static String grosze(int amount) {
    // Splits a grosze count into złote and a two-digit remainder: 1234 gives "12,34" and 5 gives
    // "0,05".
    return String.format("%d,%02d", amount / 100, amount % 100);
  }

  /** Drukarka POS piszącą dokumenty tekstem; drukuje od razu, niczego nie odkłada */
  public static class TextPrinter implements ICardPaymentPrintContainer {
    private final PrintStream out;

    public TextPrinter(PrintStream out) {
      this.out = out;
    }

    /**
     * Shared body of every receipt type; each public printRT method adds only its own title, and
     * the signature variant also adds a line to sign.
     */
    private void print(String title, IEFTPrintableData d) {
      out.println("---- " + title + " ----");
      out.println("TID " + d.getCardAcceptorTerminalIdentification() + "  MID " + d.getCardAcceptorIdentificationCodeMID());
      out.println(d.getCardName() + " " + d.getPrimaryAccountNumber_Receipt() + " " + d.getCardDataInputModeIndicator());
      // Any transaction type other than "S" is labelled as a refund.
      out.println((d.getTransactionType().equals("S") ? "SPRZEDAŻ " : "ZWROT ") + grosze(d.getAmountTransaction()) + " PLN");
      out.println("Kasa " + d.getPOSNumber() + "  transakcja " + d.getPOSTransactionNumber() + "  kasjer " + d.getPOSCashierName());
      out.println("Kod autoryzacji " + d.getApprovalCode() + "  weryfikacja " + d.getCardHolderVerificationIndicator());
    }

    public void printRTAS(IEFTPrintableData data, boolean isRisk) {
      print("POTWIERDZENIE - PODPIS KLIENTA", data);
      out.println("Podpis: ..............................");
    }
    public void printRTAP(IEFTPrintableData data, boolean isRisk) { print("POTWIERDZENIE - PIN", data); }
    public void printRTAN(IEFTPrintableData data, boolean isRisk) { print("POTWIERDZENIE DLA KLIENTA", data); }
    public void printRTD(IEFTPrintableData data, boolean isRisk) { print("TRANSAKCJA ODRZUCONA", data); }
    public void printRTE(IEFTPrintableData data, boolean isRisk) { print("BŁĄD TRANSAKCJI", data); }
    public void printRTC(IEFTPrintableData data, boolean isRisk) { print("TRANSAKCJA ANULOWANA", data); }

    /**
     * Lays out one totals row: the label left-aligned in 16 characters, the count in 4 and the
     * amount formatted with two decimals in 12.
     */
    private void total(String label, int number, DecimalValue amount) {
      out.println(String.format("%-16s %4d %12s", label, number, amount.format("0.00")));
    }

    public void printCardPaymentDailyReport(IEFTDailyReportPrintableData d, REPORT_MODE type) {
      out.println("---- RAPORT DOBOWY " + d.getDate().format("yyyy-MM-dd") + " ----");
      out.println("TID " + d.getTID() + "  MID " + d.getMID() + "  paragony " + d.getReceiptBegin() + "-" + d.getReceiptEnd());
      // The report hands out a raw list, so each element is cast back to the transaction type
      // before its fields are printed.
      for (Object o : d.getTransactions()) {
        TDailyReportTransaction t = (TDailyReportTransaction) o;
        out.println(String.format("%-5s %-12s %-11s %-14s %10s", t.getTransactionNumber(), t.getType(), t.getCardName(),
            t.getCardNumber(), t.getAmount().format("0.00")));
      }
      total("Sprzedaż", d.getSaleNumber(), d.getSaleAmount());
      total("Anul. sprzedaży", d.getSaleCancelNumber(), d.getSaleCancelAmount());
      total("Zwrot", d.getRefundNumber(), d.getRefundAmount());
      total("Anul. zwrotu", d.getRefundCancelNumber(), d.getRefundCancelAmount());
      total("Cashback", d.getCashBackNumber(), d.getCashBackAmount());
      total("DCC sprzedaż", d.getDCCSaleNumber(), d.getDCCSaleAmount());
      total("DCC zwrot", d.getDCCRefundNumber(), d.getDCCRefundAmount());
      total("Razem", d.getTotalNumber(), d.getTotalAmount());
    }

    public void printCardPaymentDocument(String[] text, String label) {
      out.println("---- " + label + " ----");
      for (String line : text) {
        out.println(line);
      }
    }
    public void printCardPaymentDocument(PrintLine[] text) {
      for (PrintLine line : text) {
        out.println(line);
      }
    }
    /**
     * Fixed widths that the module can use to lay out documents for this printer: 40 characters
     * per normal line and 20 per bold line.
     */
    public int getCardPaymentDocumentNormalLineLenght() { return 40; }
    public int getCardPaymentDocumentBoldLineLenght() { return 20; }

    /**
     * The cut and feed flags have no meaning for a text stream; only the text is written, then
     * flushed so it appears at once.
     */
    public void freePrinter(boolean fullcut, boolean force_feed, String text) {
      out.print(text);
      out.flush();
    }

    /**
     * Receipts are printed immediately rather than collected, so there is never anything pending
     * and 0 is returned.
     */
    public int printAllCollectedReceipts(boolean isRisk, ProgressListener process) { return 0; }
  }

  /** Okienko CardPayment na konsoli: komunikaty na wyjście, odpowiedzi kasjera z wejścia (t/n) */
  public static class ConsoleDialog implements ICardPaymentVisualEditorListener {
    private final BufferedReader in;
    private final PrintStream out;

    public ConsoleDialog(BufferedReader in, PrintStream out) {
      this.in = in;
      this.out = out;
    }

    /**
     * Prints the prompt without a newline and flushes it, so it is visible before the read blocks.
     * End of input and read errors both yield an empty answer, which getYesNo treats as no.
     */
    private String ask(String Message) {
      out.print(Message + " ");
      out.flush();
      try {
        String line = in.readLine();
        out.println();
        return line == null ? "" : line.trim();
      } catch (IOException e) {
        return "";
      }
    }

    public void lockEditor() {}
    public void unlockEditor() {}
    public void lockCancel() {}
    public void unlockCancel() {}
    /**
     * The console offers no way to cancel, so an operation is never reported as cancelled.
     */
    public boolean isCanceled() { return false; }
    public void setMessage(String Message) { out.println(Message); }
    public void closeEditor() {}
    /**
     * Only "t" in either case, after trimming, counts as yes; "n", an empty line or any other text
     * counts as no.
     */
    public boolean getYesNo(String Message) { return ask(Message + " [t/n]").equalsIgnoreCase("t"); }
    /**
     * The break listener and destination are ignored, so the question simply waits for console
     * input.
     */
    public boolean getYesNo(String Message, IVEShouldBreakListener shouldBeBreaked, ACTION_DESTINATION Destination) {
      return getYesNo(Message);
    }
    public void showErrorMessage(String Message) { out.println("BŁĄD: " + Message); }
    public void showErrorMessage(String Message, Exception ex) { showErrorMessage(Message + " " + ex.getMessage()); }
    public String getMSRTrack2(String Message) { return ask(Message); }
    /**
     * Shows the message but returns null rather than an answer object; getExtInfo does the same.
     */
    public IVEAdvInfo getInfo(String Message) {
      setMessage(Message);
      return null;
    }
    public IVEExtInfo getExtInfo(EVEDialogType DialogType, String Message, String InputStreams, EVEInputMode InputMode,
        int InputLenMin, int InputLenMax, EVEAuthorityLevel AuthorityLevel, IVEShouldBreakListener BeBreaked) {
      setMessage(Message);
      return null;
    }
  }

  /** Dane transakcji kartowej po stronie POS */
  public static class Editor implements ICardPaymentEditor {
    private final CP_Direction direction;
    private final DecimalValue amount;
    private final int posNumber, posTransactionNumber;
    private final String cashierName;
    private boolean sessionFinished, acceptance;
    /**
     * Start empty rather than null, so the final line in main prints text even when the service
     * never sets a value.
     */
    private String accountNumber = "", declinedMessage = "", serviceName = "";
    private DecimalValue amountCashback = DecimalValues.ZERO;

    public Editor(CP_Direction direction, DecimalValue amount, int posNumber, int posTransactionNumber, String cashierName) {
      this.direction = direction;
      this.amount = amount;
      this.posNumber = posNumber;
      this.posTransactionNumber = posTransactionNumber;
      this.cashierName = cashierName;
    }

    public String getAppName() { return "TTestCardPayment"; }
    public String getAppVersion() { return "1.0"; }
    /**
     * Returns the current time on each call rather than a fixed application date.
     */
    public ChangeDate getAppDate() { return DateTimeFactory.now(); }
    public CP_Direction getDirection() { return direction; }
    public DecimalValue getAmount() { return amount; }
    public int getPOSNumber() { return posNumber; }
    public int getPOSTransactionNumber() { return posTransactionNumber; }
    public int getCashierNumber() { return 1; }
    public String getCashierName() { return cashierName; }
    /**
     * A new empty ShopInfo on each call, so the terminal receives no shop details.
     */
    public ShopInfo getShopInfo() { return new ShopInfo(); }
    public boolean isSessionFinished() { return sessionFinished; }
    public void setSessionFinished(boolean SessionFinished) { sessionFinished = SessionFinished; }
    public boolean isAcceptance() { return acceptance; }
    public void setAcceptance(boolean Acceptance) { acceptance = Acceptance; }
    public String getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String AccountNumber) { accountNumber = AccountNumber; }
    public String getDeclinedMessage() { return declinedMessage; }
    public void setDeclinedMessage(String DeclinedMessage) { declinedMessage = DeclinedMessage; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String ServiceName) { serviceName = ServiceName; }
    public boolean getManualSale() { return false; }
    public DecimalValue getAmountCashback() { return amountCashback; }
    public void setAmountCashback(DecimalValue AmountCashback) { amountCashback = AmountCashback; }
    public SaleTransactionInfo getSaleTransactionInfo() { return new SaleTransactionInfo(); }
  }
}
