/*
 * Drives the demo card-payment service that TUposEftFactory builds, with a TextPrinter writing
 * every slip and report into an in-memory buffer that the tests read and clear. Each transaction
 * is created with a ConsoleDialog and run through execute with an Editor that carries the
 * direction, amount, register, transaction number and cashier. The dialog's yes/no answers are
 * scripted, so each test chooses whether the signature is accepted. The tests cover accepted and
 * declined sales, a refund, a refused direction, the daily report totals, a missing native library
 * on the real terminal and a printer failure during the report.
 */
package pl.com.galnolix.cardpayment;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.example.TTestCardPayment.ConsoleDialog;
import pl.com.galnolix.cardpayment.example.TTestCardPayment.Editor;
import pl.com.galnolix.cardpayment.example.TTestCardPayment.TextPrinter;
import pl.com.galnolix.cardpayment.uposeft.TUposEftFactory;

import unnamed.ConfigLoader;
import unnamed.DecimalValues;
import unnamed.LogFactory;

class CardPaymentTest {

  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  /**
   * Autoflush is on and UTF-8 is fixed, so Polish slip text reaches the buffer at once and decodes
   * in printed() with the same charset.
   */
  private final PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8);
  private final TextPrinter printer = new TextPrinter(out);
  /**
   * The same printer instance fills both printer arguments; the tests that pay through pay() all
   * share this service.
   */
  private final ICardPaymentService service = TUposEftFactory.createServiceUposEftDemo(null, printer, printer);

  /** Kasjer odpowiada na pytanie o podpis; pytanie o wycofanie (1 na 100) odrzuca */
  private boolean pay(Editor editor, boolean signatureOk) throws ECardPaymentException {
    String signature = Messages.getInstance().getString("TCardPaymentServiceUpos.Signature");
    // Only the localized signature prompt can get a yes, and only when signatureOk is true; the
    // empty reader gives the dialog no typed input to fall back on.
    return service.createTransaction(new ConsoleDialog(new BufferedReader(new StringReader("")), out) {
      @Override
      public boolean getYesNo(String Message) {
        return Message.equals(signature) && signatureOk;
      }
    }).execute(editor);
  }

  /**
   * Returns everything printed since the previous call and clears the buffer, so each assertion
   * sees only the output of the last transaction and not of earlier ones.
   */
  private String printed() {
    String s = printed.toString(StandardCharsets.UTF_8);
    printed.reset();
    return s;
  }

  @Test
  void saleIsAcceptedAfterSignatureAndDeclinedWithoutIt() throws Exception {
    Editor first = new Editor(CP_Direction.CPD_Sale, DecimalValues.fromString("12.34"), 3, 17, "Anna");
    assertTrue(pay(first, true));
    assertTrue(first.isAcceptance());
    assertEquals("40000000********", first.getAccountNumber());
    String slip = printed();
    // Amounts are printed with a decimal comma and two decimals: 12.34 becomes 12,34, and 250.5
    // below becomes 250,50.
    assertTrue(slip.contains("PODPIS KLIENTA") && slip.contains("SPRZEDAŻ 12,34 PLN"), slip);
    assertTrue(slip.contains("Kasa 3  transakcja 17  kasjer Anna"), slip);
    assertTrue(slip.contains("POTWIERDZENIE DLA KLIENTA"), slip);

    Editor second = new Editor(CP_Direction.CPD_Sale, DecimalValues.fromString("250.5"), 3, 18, "Anna");
    assertTrue(pay(second, true));
    assertTrue(printed().contains("SPRZEDAŻ 250,50 PLN"));

    Editor refused = new Editor(CP_Direction.CPD_Sale, DecimalValues.fromString("7.00"), 3, 19, "Anna");
    // With the signature refused, execute returns false, the editor reports no acceptance and
    // carries the localized declined message.
    assertFalse(pay(refused, false));
    assertFalse(refused.isAcceptance());
    assertEquals(Messages.getInstance().getString("TCardPaymentServiceUpos.Declined"), refused.getDeclinedMessage());
    assertTrue(printed().contains("TRANSAKCJA ODRZUCONA"));
  }

  @Test
  void dailyReportPrintsTotalsPerCategory() throws Exception {
    ICardPaymentPrinter.IEFTDailyReportPrintableData[] report = new ICardPaymentPrinter.IEFTDailyReportPrintableData[1];
    // The anonymous subclass stores the report data in a one-element array, because an inner class
    // can only use effectively final locals; it still prints through super, so the text can be
    // checked too.
    TextPrinter keeping = new TextPrinter(out) {
      @Override
      public void printCardPaymentDailyReport(IEFTDailyReportPrintableData d, REPORT_MODE type) {
        report[0] = d;
        super.printCardPaymentDailyReport(d, type);
      }
    };
    ICardPaymentService reporting = TUposEftFactory.createServiceUposEftDemo(null, keeping, keeping);
    assertTrue(reporting.createTransaction(new ConsoleDialog(null, out))
        .execute(new Editor(CP_Direction.CPD_DayReport, DecimalValues.ZERO, 3, 20, "Anna")));
    ICardPaymentPrinter.IEFTDailyReportPrintableData d = report[0];
    assertEquals("4 1314.57", d.getSaleNumber() + " " + d.getSaleAmount().toBigDecimal());
    assertEquals("1 2.19", d.getSaleCancelNumber() + " " + d.getSaleCancelAmount().toBigDecimal());
    assertEquals("1 14.50", d.getRefundNumber() + " " + d.getRefundAmount().toBigDecimal());
    assertEquals(0, d.getRefundCancelNumber());
    assertEquals("1 20.00", d.getCashBackNumber() + " " + d.getCashBackAmount().toBigDecimal());
    assertEquals("1 1099.99", d.getDCCSaleNumber() + " " + d.getDCCSaleAmount().toBigDecimal());
    // The total is sales less cancellations and refunds: 1314.57 - 2.19 - 14.50 = 1297.88 over 4 +
    // 1 + 1 = 6 transactions; cash-back and DCC sale are not added on top.
    assertEquals("6 1297.88", d.getTotalNumber() + " " + d.getTotalAmount().toBigDecimal());
    String text = printed();
    assertTrue(text.contains("RAPORT DOBOWY") && text.contains("Razem") && text.contains("REFUND"), text);
  }

  @Test
  void realTerminalWithoutItsLibraryFails(@TempDir Path dir) throws Exception {
    Path conf = dir.resolve("uposeft.conf");
    // A one-section config whose library path does not exist; the reader for section UposEft is
    // handed to the real-terminal factory together with a file logger in the temp directory.
    Files.writeString(conf, "Section: UposEft\nDllPath: /nonexistent/libeftclient.so\nEndSection\n");
    ECardPaymentException e = assertThrows(ECardPaymentException.class, () -> TUposEftFactory.createServiceUposEft(
        ConfigLoader.getReader(ConfigLoader.load(conf.toString()), "UposEft"), printer, printer,
        LogFactory.createLogger("card", dir.toString(), 100000, 1, Level.ALL)));
    // The error text is the localized no-library message, a space and the configured path.
    assertEquals(Messages.getInstance().getString("TUposEft.NoLibrary") + " /nonexistent/libeftclient.so", e.getMessage());
  }

  @Test
  void refundPrintsReturnAndOtherDirectionsAreRefused() throws Exception {
    Editor refund = new Editor(CP_Direction.CPD_Refund, DecimalValues.fromString("5.00"), 3, 21, "Anna");
    assertTrue(pay(refund, true));
    assertTrue(printed().contains("ZWROT 5,00 PLN"));
    // CPD_Pairing is not handled by this service and surfaces as ECardPaymentException rather than
    // as a false result.
    assertThrows(ECardPaymentException.class,
        () -> pay(new Editor(CP_Direction.CPD_Pairing, DecimalValues.ZERO, 3, 22, "Anna"), true));
  }

  @Test
  void printerFailureInDailyReportBecomesCardPaymentError() {
    TextPrinter broken = new TextPrinter(out) {
      @Override
      public void printCardPaymentDailyReport(IEFTDailyReportPrintableData d, REPORT_MODE type) {
        // Simulates a printer running out of paper in the middle of the daily report.
        throw new ECardPaymentPrinterException("Brak papieru");
      }
    };
    ICardPaymentService reporting = TUposEftFactory.createServiceUposEftDemo(null, broken, broken);
    ECardPaymentException e = assertThrows(ECardPaymentException.class, () -> reporting.createTransaction(
        new ConsoleDialog(null, out)).execute(new Editor(CP_Direction.CPD_DayReport, DecimalValues.ZERO, 3, 23, "Anna")));
    // assertThrows also accepts subclasses, so what is checked here is that the printer's message
    // reaches the caller unchanged.
    assertEquals("Brak papieru", e.getMessage());
  }
}
