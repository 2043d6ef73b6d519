package pl.com.galnolix.cardpayment;

/** Interfejs systemu płatności kartami
 *
 */
public interface ICardPaymentService {
  /** metoda tworząca nowy obiekt
   *
   * @param Listener Listener przekazywany do obiektów transakcji
   * @return nowy obiekt transakcji
   */
  ICardPaymentTransaction createTransaction (ICardPaymentVisualEditorListener Listener);

  /** metoda zwalnia obiekt
   *
   */
  void dispose();

  /** Czy serwis jest aktywny
   *
   * @return true zezwala na płatności kartami
   */
  boolean isActive();

  /** Czy system płatności wymaga oczekiwania na przeciągnięcie karty
   *
   * @return true, jeśli należy uruchomić nasłuchiwanie czytnika kart
   */
  boolean isFeatureWaitForCardSwipe();

  /** Nazwa serwisu, przekazywana dalej przy kolejnych operacjach
   *
   * @return nazwa serwisu
   */
  String getName ();

  /** Opis zainstalowanego modułu
   */
  String getDescription();
  
  /** Czy dostępna jest operacja raportu dobowego
   */
  boolean isDailyReportAvailable();
  
  /** Czy dostępna jest operacja raportu ostatniej transakcji
   */
  boolean isLastTransactionAvailable();

  /**
   *
   * @return true jeśli wtyczka zaimplementowała operacje parowania
   */
  boolean isParingAvailable();

}
