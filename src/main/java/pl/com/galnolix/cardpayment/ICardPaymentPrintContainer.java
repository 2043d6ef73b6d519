/*
 * Extends the card payment printer with one operation that prints all collected receipts, taking a
 * risk flag and a progress listener.
 */
package pl.com.galnolix.cardpayment;

import unnamed.ProgressListener;

/** Definicja ograniczonego interfejsu drukowania
 *
 */
public interface ICardPaymentPrintContainer extends ICardPaymentPrinter {

    public int printAllCollectedReceipts(boolean isRisk, ProgressListener process) throws ECardPaymentPrinterException;

}
