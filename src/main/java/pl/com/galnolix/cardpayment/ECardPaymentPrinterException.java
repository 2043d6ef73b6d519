package pl.com.galnolix.cardpayment;

/** Błąd drukarki przy wydruku dokumentów płatności kartą.
 * Niesprawdzany: wydruk raportu i dokumentów go nie deklaruje, a TUposEftDemo.report
 * i tak go przechwytuje.
 */
public class ECardPaymentPrinterException extends RuntimeException {

  public ECardPaymentPrinterException(String message) {
    super(message);
  }
}
