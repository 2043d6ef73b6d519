/*
 * Turns card payment requests into calls on a terminal and turns the terminal's results and
 * questions back into POS actions. createTransaction returns a transaction object that, when
 * executed, stores its dialog in a shared field, dispatches on the editor's direction and, for
 * sales and refunds, writes the outcome into the editor. During a call the terminal calls back
 * into this same object. Those callbacks use the stored dialog, so they work only while a
 * transaction is executing, or after one has executed and before dispose clears the field.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.Messages;

import unnamed.ConfigReader;
import unnamed.ShopInfo;

/**
 * Usługa płatności kartami przez terminal UPOS EFT (prawdziwy albo demo).
 * Pytania terminala trafiają do okienka CardPayment bieżącej transakcji;
 * potwierdzenie do podpisu idzie na drukarkę, wydruk dla klienta do kontenera wydruków.
 */
class TCardPaymentServiceUpos implements ICardPaymentService, IUposEftCallback {

	private final IEftServer eft;
	private final ICardPaymentPrinter printer;
	private final ICardPaymentPrintContainer printContainer;
	/** Okienko transakcji w toku */
	private ICardPaymentVisualEditorListener listener;

	/**
	 * The config parameter is accepted but not read here.
	 */
	TCardPaymentServiceUpos(IEftServer eft, ICardPaymentPrinter printer, ICardPaymentPrintContainer printContainer, ConfigReader config) {
		this.eft = eft;
		this.printer = printer;
		this.printContainer = printContainer;
		// Registers this service as the terminal's callback target, so every terminal call from
		// now on can reach the current dialog.
		eft.setCallbackListener(this);
	}

	private static String msg(String key) {
		return Messages.getInstance().getString("TCardPaymentServiceUpos." + key);
	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener Listener) {
		// Nothing is bound until execute runs; the dialog becomes current only when the returned
		// transaction is executed.
		return editor -> execute(Listener, editor);
	}

	private boolean execute(ICardPaymentVisualEditorListener Listener, ICardPaymentEditor editor) throws ECardPaymentException {
		// Must be set before the terminal call, because the terminal's callbacks during sale or
		// refund read this field.
		listener = Listener;
		switch (editor.getDirection()) {
		case CPD_Sale:
			return finish(editor, eft.sale(saleInput(editor)));
		case CPD_Refund:
			return finish(editor, eft.refund(saleInput(editor)));
		case CPD_DayReport:
			// The report goes straight to the printer, not to the print container, and succeeds
			// whenever the terminal throws no exception.
			eft.report(printer);
			return true;
		default:
			// Any other direction fails with the localized unsupported text followed by the
			// direction name.
			throw new ECardPaymentException(msg("Unsupported") + " " + editor.getDirection());
		}
	}

	/** Zapisuje wynik do edytora i drukuje potwierdzenie dla klienta albo odmowę */
	private boolean finish(ICardPaymentEditor editor, ISaleOutput output) {
		// Read before branching, because both outcomes print a receipt from the same data.
		ICardPaymentPrinter.IEFTPrintableData data = output.getPrintableData();
		editor.setAcceptance(output.isApproved());
		if (output.isApproved()) {
			editor.setAccountNumber(data.getPrimaryAccountNumber_Receipt());
			printContainer.printRTAN(data, false);
		} else {
			editor.setDeclinedMessage(msg("Declined"));
			printContainer.printRTD(data, false);
		}
		return output.isApproved();
	}

	/** Kwota z edytora (w złotych) przekazywana terminalowi w groszach */
	private static ISaleInput saleInput(ICardPaymentEditor editor) {
		// Converts złote to grosze: 12.34 gives 1234. Any fraction beyond two places is dropped,
		// so 12.345 gives 1234.
		int amount = editor.getAmount().toBigDecimal().movePointRight(2).intValue();
		return new ISaleInput() {
			public int getAmountTransaction() { return amount; }
			public int getPOSNumber() { return editor.getPOSNumber(); }
			public int getPOSTransactionNumber() { return editor.getPOSTransactionNumber(); }
			public String getCashierName() { return editor.getCashierName(); }
			public ShopInfo getShopInfo() { return editor.getShopInfo(); }
		};
	}

	@Override
	public IInfoResult eftCallbackInfo(IInfo info) {
		// The cashier's yes or no is asked once and captured, so the returned result always
		// reports that same answer.
		boolean reverse = listener.getYesNo(info.getMessage());
		return () -> reverse;
	}

	@Override
	public void eftCallbackPrintApproval(IPrintApproval approval) {
		// The slip to be signed goes to the printer, unlike the customer receipt, which goes to
		// the print container.
		printer.printRTAS(approval.getPrintableData(), false);
	}

	@Override
	public boolean eftCallbackClose() {
		// Closing asks the current dialog whether the signature was confirmed, so a dialog that
		// answers no reports the signature as not confirmed.
		return listener.getYesNo(msg("Signature"));
	}

	@Override
	public void dispose() {
		listener = null;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isFeatureWaitForCardSwipe() {
		return false;
	}

	@Override
	public String getName() {
		return msg("Name");
	}

	@Override
	public String getDescription() {
		return msg("Description");
	}

	@Override
	public boolean isDailyReportAvailable() {
		return true;
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return false;
	}

	@Override
	public boolean isParingAvailable() {
		return false;
	}
}
