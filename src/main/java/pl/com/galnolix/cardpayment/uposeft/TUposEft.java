package pl.com.galnolix.cardpayment.uposeft;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.Messages;

import unnamed.AppLogger;

/**
 * Terminal UPOS EFT sterowany natywną biblioteką klienta EFT (klucz DllPath).
 * To urządzenie nie jest odtwarzane: bez jego biblioteki konstruktor zgłasza
 * ECardPaymentException; do prób służy TUposEftDemo.
 */
class TUposEft implements IEftServer {

	TUposEft(String dllPath, AppLogger logger) throws ECardPaymentException {
		ECardPaymentException e = unavailable(dllPath);
		logger.log(Level.SEVERE, e.getMessage());
		throw e;
	}

	private static ECardPaymentException unavailable(String dllPath) {
		return new ECardPaymentException(Messages.getInstance().getString("TUposEft.NoLibrary") + " " + dllPath);
	}

	@Override
	public void setCallbackListener(IUposEftCallback callback) {
	}

	@Override
	public ISaleOutput sale(ISaleInput input) throws ECardPaymentException {
		throw unavailable("");
	}

	@Override
	public ISaleOutput refund(ISaleInput input) throws ECardPaymentException {
		throw unavailable("");
	}

	@Override
	public void report(ICardPaymentPrinter printer) throws ECardPaymentException {
		throw unavailable("");
	}
}
