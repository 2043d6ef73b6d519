package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;

/**
 * Terminal płatniczy UPOS EFT (prawdziwy - TUposEft, albo demo - TUposEftDemo)
 */
interface IEftServer {

	/** Odbiorca pytań i wydruków terminala; ustawiany przed sale/refund */
	void setCallbackListener(IUposEftCallback callback);

	ISaleOutput sale(ISaleInput input) throws ECardPaymentException;

	ISaleOutput refund(ISaleInput input) throws ECardPaymentException;

	/** Raport dobowy terminala, drukowany na podanej drukarce */
	void report(ICardPaymentPrinter printer) throws ECardPaymentException;
}
