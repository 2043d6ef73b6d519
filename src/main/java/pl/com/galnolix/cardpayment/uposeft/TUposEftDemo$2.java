package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;

/**
 * Potwierdzenie do podpisu, wydawane przez terminal demo.
 */
class TUposEftDemo$2 implements IUposEftCallback.IPrintApproval {

	final TUposEftDemo demo;

	TUposEftDemo$2(TUposEftDemo demo) {
		this.demo = demo;
	}

	@Override
	public ICardPaymentPrinter.IEFTPrintableData getPrintableData() {
		return new TUposEftDemo$2$1(this);
	}
}
