package pl.com.galnolix.cardpayment;

/** Błąd obsługi płatności kartą (terminal, usługa płatnicza)
 */
public class ECardPaymentException extends Exception {

  public ECardPaymentException(String message) {
    super(message);
  }
}
