package pl.com.galnolix.cardpayment;

/** Transakcja kartowa utworzona przez ICardPaymentService.createTransaction
 */
public interface ICardPaymentTransaction {

  /** Wykonuje operację wskazaną przez editor.getDirection()
   * @param editor dane transakcji z programu POS; wynik jest do niego zapisywany
   * @return true - transakcja zaakceptowana
   */
  boolean execute(ICardPaymentEditor editor) throws ECardPaymentException;
}
