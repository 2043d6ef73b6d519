/*
 * Approval flag and printable receipt data of one sale or refund.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;

/**
 * Wynik sprzedaży lub zwrotu
 */
interface ISaleOutput {
	boolean isApproved();
	ICardPaymentPrinter.IEFTPrintableData getPrintableData();
}
