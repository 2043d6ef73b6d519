package pl.com.galnolix.cardpayment;

/**
 * Read-only description of a payment service. The matching flag on ICardPaymentService is named
 * isParingAvailable.
 */
public interface ICardPaymentServiceInfo {
  
  /**Pobiera nazwę
   */
  String getName();

  /** Pobiera opis
   */
  String getDescription();

  /** Czy dostępna jest operacja raportu dobowego
   */
  boolean isDailyReportAvailable();

  /** Czy dostępna jest operacja raportu ostatniej transakcji
   */
  boolean isLastTransactionAvailable();

  /**
   * @return true, jeśli została zaimplementowana funkcjonalność parowania 
   * terminala
   */
  boolean isPairingAvailable();
  
}
