package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.Messages;

/**
 * Pytanie terminala demo o wycofanie transakcji.
 */
class TUposEftDemo$1 implements IUposEftCallback.IInfo {

	final TUposEftDemo demo;

	TUposEftDemo$1(TUposEftDemo demo) {
		this.demo = demo;
	}

	@Override
	public String getMessage() {
		return Messages.getInstance().getString("TUposEftDemo.Reverse");
	}
}
