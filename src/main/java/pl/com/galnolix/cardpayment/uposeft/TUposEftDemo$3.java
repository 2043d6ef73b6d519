package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;

/**
 * Wynik transakcji terminala demo.
 */
class TUposEftDemo$3 implements ISaleOutput {

	final TUposEftDemo demo;

	TUposEftDemo$3(TUposEftDemo demo) {
		this.demo = demo;
	}

	@Override
	public boolean isApproved() {
		return demo.approved;
	}

	@Override
	public ICardPaymentPrinter.IEFTPrintableData getPrintableData() {
		return new TUposEftDemo$3$1(this);
	}
}
