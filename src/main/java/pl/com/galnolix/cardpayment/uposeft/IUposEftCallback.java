package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;

/**
 * Wywołania terminala w trakcie transakcji, obsługiwane przez usługę płatniczą
 */
interface IUposEftCallback {

	/** Terminal pyta, czy wycofać transakcję */
	IInfoResult eftCallbackInfo(IInfo info);

	/** Terminal zleca wydruk potwierdzenia do podpisu */
	void eftCallbackPrintApproval(IPrintApproval approval);

	/** Zamknięcie transakcji; true - kasjer potwierdził podpis klienta */
	boolean eftCallbackClose();

	interface IInfo {
		String getMessage();
	}

	interface IInfoResult {
		boolean getReverse();
	}

	interface IPrintApproval {
		ICardPaymentPrinter.IEFTPrintableData getPrintableData();
	}
}
