/*
 * Simulates a card payment terminal without hardware. Sale and refund copy the POS inputs into
 * instance fields, pause, and then drive the callback listener through an optional reversal
 * question, an approval printout and a close step whose answer becomes the approval flag. The
 * inner printable-data classes and SaleResult read those fields when their getters are called
 * rather than copying them, so their values follow the most recent sale or refund on the same
 * instance. report builds a fixed daily report of six sample transactions and sends it to the
 * printer. setCallbackListener must be called before any sale or refund, because every transaction
 * calls the listener.
 */
package pl.com.galnolix.cardpayment.uposeft;

import java.util.GregorianCalendar;
import java.util.Random;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.REPORT_MODE;
import pl.com.galnolix.cardpayment.Messages;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TDailyReportTransaction;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TransactionType;

import unnamed.DateTimeFactory;
import unnamed.DecimalValue;
import unnamed.DecimalValues;
import unnamed.ShopInfo;

/**
 * Klasa obsługująca demo payment transaction
 * Z poziomu UposEft prosi za zatwierdzenie "operacji"
 */
class TUposEftDemo implements IEftServer {

	/**
	 * Signature verification here sends doSaleOrRefund down the branch where the listener's close
	 * answer decides approval; any other value would approve outright.
	 */
	final static TUposEftEnums.EEFTClientAPI_CardHolderVerification defaultCardHolderVerification = TUposEftEnums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature;
	final static TUposEftEnums.EEFTClientAPI_ResultCode defaultResultCode = TUposEftEnums.EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success;
	/**
	 * Listener that receives the whole simulated dialogue; it stays null until setCallbackListener
	 * is called.
	 */
	private IUposEftCallback callback;
	
	/**
	 * These transaction fields are overwritten at the start of each sale or refund and read live
	 * by the inner printable-data classes, so an object obtained from an earlier call reports the
	 * latest transaction's amount, POS numbers, cashier and shop.
	 */
	int amount = 0;
	int posNumber = 0;
	int posTransactionNumber = 0;
	String cashierName = "";
	ShopInfo shopInfo = null;
	/**
	 * Result of the last sale or refund; it is reset to false first, so a confirmed reversal or a
	 * refused close leaves it false.
	 */
	boolean approved = false;	
	
	/**
	 * Becomes true only when the reversal question is asked and answered yes; it is cleared at the
	 * start of each transaction.
	 */
	private boolean reverse = false;
	
	/**
	 * Null until the first sale or refund. The printable data maps Sale to "S" and anything else,
	 * null included, to "R".
	 */
	TUposEftEnums.EEFTClientAPI_TransactionType transactionType = null;

	@Override
	public void setCallbackListener(IUposEftCallback callback) {
		this.callback = callback;
	}	
	
	@Override
	public ISaleOutput sale(ISaleInput input) {
		// The type is kept in a field rather than passed along because the printable data reads it
		// after the flow returns.
		transactionType = TUposEftEnums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale;		
		return doSaleOrRefund(input);
	}

	@Override
	public ISaleOutput refund(ISaleInput input) {
		// Any type other than Sale prints as "R".
		transactionType = TUposEftEnums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Refund;		
		return doSaleOrRefund(input);
	}

	/**
	 * The receipt range 120 to 125 matches the numbers of the six transactions added below, and
	 * every entry is stamped with the current time.
	 */
	@Override
	public void report(ICardPaymentPrinter printer) throws ECardPaymentException {
		TCardPaymentDailyReportData cardPaymentDailyReport = new TCardPaymentDailyReportData();
		cardPaymentDailyReport.setDate(DateTimeFactory.now());
		cardPaymentDailyReport.setMID("210987654321");
		cardPaymentDailyReport.setTID("123456789012");
		cardPaymentDailyReport.setReceiptBegin("120");
		cardPaymentDailyReport.setReceiptEnd("125");
		{
			// Plain sale in the report's own currency: zero cashback, zero foreign amount and an
			// empty currency name.
			TDailyReportTransaction transaction = new TDailyReportTransaction();
			transaction.setAmount(DecimalValues.fromString("12.49"));
			transaction.setAuthorizationCode("123");
			transaction.setAuthorizationMethod("R");
			transaction.setCardName("VISA");
			transaction.setCardNumber("**********123");
			transaction.setCardReadMethod("C");
			transaction.setCashback(DecimalValues.ZERO);
			transaction.setCurrencyAmount(DecimalValues.ZERO);
			transaction.setCurrencyName("");
			transaction.setDate(DateTimeFactory.now());
			transaction.setTransactionNumber("120");
			transaction.setType(TransactionType.SALE);
			cardPaymentDailyReport.addTransaction(transaction);
		}
		{
			// Sale that also carries a foreign amount of 260.05 EUR next to its 1099.99.
			TDailyReportTransaction transaction = new TDailyReportTransaction();
			transaction.setAmount(DecimalValues.fromString("1099.99"));
			transaction.setAuthorizationCode("781923");
			transaction.setAuthorizationMethod("R");
			transaction.setCardName("MASTERCARD");
			transaction.setCardNumber("**********879");
			transaction.setCardReadMethod("C");
			transaction.setCashback(DecimalValues.ZERO);
			transaction.setCurrencyAmount(DecimalValues.fromString("260.05"));
			transaction.setCurrencyName("EUR");
			transaction.setDate(DateTimeFactory.now());
			transaction.setTransactionNumber("121");
			transaction.setType(TransactionType.SALE);
			cardPaymentDailyReport.addTransaction(transaction);
		}
		{
			// Cancelled sale, typed SALE_CANCEL.
			TDailyReportTransaction transaction = new TDailyReportTransaction();
			transaction.setAmount(DecimalValues.fromString("2.19"));
			transaction.setAuthorizationCode("2345343");
			transaction.setAuthorizationMethod("C");
			transaction.setCardName("MASTERCARD");
			transaction.setCardNumber("**********123");
			transaction.setCardReadMethod("@");
			transaction.setCashback(DecimalValues.ZERO);
			transaction.setCurrencyAmount(DecimalValues.ZERO);
			transaction.setCurrencyName("");
			transaction.setDate(DateTimeFactory.now());
			transaction.setTransactionNumber("122");
			transaction.setType(TransactionType.SALE_CANCEL);
			cardPaymentDailyReport.addTransaction(transaction);
		}
		{
			// Sale with a 20.00 cashback alongside its 187.59 amount.
			TDailyReportTransaction transaction = new TDailyReportTransaction();
			transaction.setAmount(DecimalValues.fromString("187.59"));
			transaction.setAuthorizationCode("9278933");
			transaction.setAuthorizationMethod("R");
			transaction.setCardName("MASTERCARD");
			transaction.setCardNumber("**********123");
			transaction.setCardReadMethod("C");
			transaction.setCashback(DecimalValues.fromString("20.00"));
			transaction.setCurrencyAmount(DecimalValues.ZERO);
			transaction.setCurrencyName("");
			transaction.setDate(DateTimeFactory.now());
			transaction.setTransactionNumber("123");
			transaction.setType(TransactionType.SALE);
			cardPaymentDailyReport.addTransaction(transaction);
		}
		{
			// This entry and the next share card and amount 14.50: a sale under number 124 and a
			// refund under 125.
			TDailyReportTransaction transaction = new TDailyReportTransaction();
			transaction.setAmount(DecimalValues.fromString("14.50"));
			transaction.setAuthorizationCode("847123");
			transaction.setAuthorizationMethod("C");
			transaction.setCardName("VISA");
			transaction.setCardNumber("**********678");
			transaction.setCardReadMethod("S");
			transaction.setCashback(DecimalValues.ZERO);
			transaction.setCurrencyAmount(DecimalValues.ZERO);
			transaction.setCurrencyName("");
			transaction.setDate(DateTimeFactory.now());
			transaction.setTransactionNumber("124");
			transaction.setType(TransactionType.SALE);
			cardPaymentDailyReport.addTransaction(transaction);
		}
		{
			TDailyReportTransaction transaction = new TDailyReportTransaction();
			transaction.setAmount(DecimalValues.fromString("14.50"));
			transaction.setAuthorizationCode("847124");
			transaction.setAuthorizationMethod("C");
			transaction.setCardName("VISA");
			transaction.setCardNumber("**********678");
			transaction.setCardReadMethod("S");
			transaction.setCashback(DecimalValues.ZERO);
			transaction.setCurrencyAmount(DecimalValues.ZERO);
			transaction.setCurrencyName("");
			transaction.setDate(DateTimeFactory.now());
			transaction.setTransactionNumber("125");
			transaction.setType(TransactionType.REFUND);
			cardPaymentDailyReport.addTransaction(transaction);
		}
		// The printer is freed before it receives the report's printable form. A printer failure
		// in either call is rethrown as ECardPaymentException carrying only its localized message.
		try {
			printer.freePrinter(false, false, "");
			printer.printCardPaymentDailyReport(cardPaymentDailyReport.getAsPrintableData(), REPORT_MODE.UNKNOWN);
		} catch (ECardPaymentPrinterException e) {
			throw new ECardPaymentException(e.getLocalizedMessage());
		}
	}	
	
	/**
	 * Shared flow of sale and refund. A reversal that is asked and confirmed gives approved false
	 * with no approval print. Otherwise the approval print goes to the listener, and with
	 * signature verification eftCallbackClose decides the approval.
	 */
	private ISaleOutput doSaleOrRefund(ISaleInput input)
	{	
		reverse = false;
		approved = false;
		// The inputs are copied into fields because the printable data and the result read them
		// after this method returns.
		this.amount = input.getAmountTransaction();
		this.posNumber = input.getPOSNumber();
		this.posTransactionNumber = input.getPOSTransactionNumber();
		this.cashierName = input.getCashierName();
		this.shopInfo = input.getShopInfo();
		
		try {
			// Blocks the calling thread for 1500 ms before any callback runs.
			Thread.sleep(1500);
		} catch (InterruptedException e) {			
		}
		// about one transaction in a hundred asks whether it should be reversed
		int rand = new Random().nextInt()%100;
		// nextInt can be negative, so the remainder lies in -99..99. The sign flip folds it to
		// 0..99; for example, -7342 % 100 = -42 becomes 42, and -7300 % 100 = 0 stays 0.
		if (rand < 0) {
			rand *= -1;
		}
		// Only a remainder of zero asks the listener the reversal question, and getReverse on its
		// answer decides.
		if (rand == 0) {
			reverse = (callback.eftCallbackInfo(new ReverseQuestion()).getReverse());
		}	
		// Without a reversal, the approval printout reaches the listener before approval is
		// settled.
		if (!reverse) {
			callback.eftCallbackPrintApproval(new ApprovalPrint());
			// With the constant set to signature, the listener's close result becomes the
			// approval.
			if (defaultCardHolderVerification == TUposEftEnums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature) {
				approved = (callback.eftCallbackClose());
			} else {
				approved = (true);
			}
		} else {
			// A confirmed reversal skips the approval print and leaves the transaction refused.
			approved = false;
		}	
		// SaleResult reads approved and the other fields when its methods are called, not when it
		// is created.
		return new SaleResult();
	}

	/**
	 * Pytanie terminala demo o wycofanie transakcji.
	 */
	static class ReverseQuestion implements IUposEftCallback.IInfo {

		/**
		 * The text is looked up through Messages under the key TUposEftDemo.Reverse on every call.
		 */
		@Override
		public String getMessage() {
			return Messages.getInstance().getString("TUposEftDemo.Reverse");
		}
	}

	/**
	 * Potwierdzenie do podpisu, wydawane przez terminal demo.
	 */
	class ApprovalPrint implements IUposEftCallback.IPrintApproval {

		/**
		 * Returns a new data object on each call, whose amount and POS fields come live from the
		 * enclosing terminal.
		 */
		@Override
		public ICardPaymentPrinter.IEFTPrintableData getPrintableData() {
			return new ApprovalPrintableData();
		}
	}

	/**
	 * Receipt data for the approval print. The terminal, card, EMV and DCC values are fixed
	 * constants, while amount, POS number, POS transaction number, cashier and shop come from the
	 * enclosing instance's current fields.
	 */
	class ApprovalPrintableData implements ICardPaymentPrinter.IEFTPrintableData {

		@Override
		public String getTransactionType() {			
			// Sale gives "S"; a refund, or a null type before any transaction, gives "R".
			return transactionType == TUposEftEnums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale ? "S" : "R";
		}

		@Override
		public GregorianCalendar getDateTimeTransaction() {			
			// Each call builds a new calendar at the current time, so two reads can differ.
			return new GregorianCalendar();
		}

		@Override
		public String getCardAcceptorTerminalIdentification() {			
			return "123456789012";
		}

		@Override
		public String getCardAcceptorIdentificationCodeMID() {			
			return "210987654321";
		}

		@Override
		public int getTransactionNumber() {
			return 1352;
		}

		@Override
		public int getBatchNumber() {
			return 124;
		}

		@Override
		public int getSTAN() {
			return 0;
		}

		@Override
		public String getCardName() {
			return "VISA";
		}

		@Override
		public String getCommercialCode() {					
			return "";
		}

		@Override
		public String getCardDataInputModeIndicator() {
			return "M";
		}

		@Override
		public String getPrimaryAccountNumber_Receipt() {					
			return "40000000********";
		}

		@Override
		public GregorianCalendar getDateExpiration() {					
			return new GregorianCalendar(2007, 11, 15);
		}

		@Override
		public int getAmountTransaction() {					
			// Amount passed through unchanged from the sale input.
			return amount;
		}

		@Override
		public String getCardHolderVerificationIndicator() {					
			// Signature indicator and approval code are filled in here; the printable
			// data in SaleResultPrintableData leaves both empty.
			return "S";
		}

		@Override
		public String getApprovalCode() {					
			return "1234";
		}

		@Override
		public String getAuthorizationSourceCode() {					
			return "3";
		}

		@Override
		public String getMessageReceipt() {									
			return "";
		}

		@Override
		public String getResponseCode() {	
			return "";
		}

		@Override
		public int getPOSNumber() {
			return posNumber;
		}

		@Override
		public int getPOSTransactionNumber() {
			return posTransactionNumber;
		}

		@Override
		public String getPOSCashierName() {					
			return cashierName;
		}

		@Override
		public ShopInfo getPOSShopInfo() {			
			return shopInfo;
		}

		@Override
		public DecimalValue getCashbackAmountAuthorized() {
			return DecimalValues.ZERO;
		}

		@Override
		public DecimalValue getDCC_ConversionCommision() {
			return DecimalValues.fromString("56.78");
		}

		@Override
		public String getDCC_ConversionMarkUp() {					
			// Formats the fixed value with the pattern 0.00 and returns the string 90.12, not a
			// DecimalValue.
			return DecimalValues.fromString("90.12").format("0.00");
		}

		@Override
		public String getDCC_ConversionMarkUpText() {					
			return "";
		}

		@Override
		public DecimalValue getDCC_ConversionRate() {					
			return DecimalValues.fromString("34.56");
		}

		@Override
		public DecimalValue getDCC_CurrencyAmount() {			
			return DecimalValues.fromString("78.90");
		}

		@Override
		public String getDCC_CurrencyShortcut() {					
			return "EUR";
		}

		@Override
		public String getDCC_Statement() {					
			return "";
		}

		@Override
		public String getDCC_Service() {					
			return "UPOS ETF";
		}

		@Override
		public String getEMV_AAC() {					
			return "4E41698BC32A6A50";
		}

		@Override
		public String getEMV_AID() {					
			return "";
		}

		@Override
		public String getEMV_ARQC() {									
			return "";
		}

		@Override
		public String getEMV_TC() {									
			return "A0000000032010";
		}

		@Override
		public AUTORIZATION_METHOD getAuthorizationMethod() {
			return AUTORIZATION_METHOD.UNKNOWN;
		}

		@Override
		public String getAuthorizationText() {
			return "";
		}

		@Override
		public String getEMV_ATC() {					
			return "";
		}

		@Override
		public String getReferenceCode() {					
			return "";
		}

		@Override
		public String getService() {					
			return "";
		}
	}

	/**
	 * Wynik transakcji terminala demo.
	 */
	class SaleResult implements ISaleOutput {

		/**
		 * Reflects the field at call time, so a later sale on the same terminal changes what an
		 * earlier SaleResult reports.
		 */
		@Override
		public boolean isApproved() {
			return approved;
		}

		@Override
		public ICardPaymentPrinter.IEFTPrintableData getPrintableData() {
			// Each call builds new printable data backed by the enclosing fields.
			return new SaleResultPrintableData();
		}
	}

	/**
	 * Printable data with the same sample values as ApprovalPrintableData, except that cardholder
	 * verification and approval code are empty.
	 */
	class SaleResultPrintableData implements ICardPaymentPrinter.IEFTPrintableData {

		@Override
		public String getTransactionType() {			
			return transactionType == TUposEftEnums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale ? "S" : "R";
		}

		@Override
		public GregorianCalendar getDateTimeTransaction() {			
			return new GregorianCalendar();
		}

		@Override
		public String getCardAcceptorTerminalIdentification() {			
			return "123456789012";
		}

		@Override
		public String getCardAcceptorIdentificationCodeMID() {			
			return "210987654321";
		}

		@Override
		public int getTransactionNumber() {
			return 1352;
		}

		@Override
		public int getBatchNumber() {
			return 124;
		}

		@Override
		public int getSTAN() {
			return 0;
		}

		@Override
		public String getCardName() {
			return "VISA";
		}

		@Override
		public String getCommercialCode() {					
			return "";
		}

		@Override
		public String getCardDataInputModeIndicator() {
			return "M";
		}

		@Override
		public String getPrimaryAccountNumber_Receipt() {					
			return "40000000********";
		}

		@Override
		public GregorianCalendar getDateExpiration() {					
			return new GregorianCalendar(2007, 11, 15);
		}

		@Override
		public int getAmountTransaction() {					
			// Same live amount as the approval print, so both printouts of one transaction show
			// the same amount.
			return amount;
		}

		@Override
		public String getCardHolderVerificationIndicator() {					
			return "";
		}

		@Override
		public String getApprovalCode() {					
			return "";
		}

		@Override
		public String getAuthorizationSourceCode() {					
			return "3";
		}

		@Override
		public String getMessageReceipt() {									
			return "";
		}

		@Override
		public String getResponseCode() {	
			return "";
		}

		@Override
		public int getPOSNumber() {
			return posNumber;
		}

		@Override
		public int getPOSTransactionNumber() {
			return posTransactionNumber;
		}

		@Override
		public String getPOSCashierName() {					
			return cashierName;
		}

		@Override
		public ShopInfo getPOSShopInfo() {			
			return shopInfo;
		}

		@Override
		public DecimalValue getCashbackAmountAuthorized() {
			return DecimalValues.ZERO;
		}

		@Override
		public DecimalValue getDCC_ConversionCommision() {
			return DecimalValues.fromString("56.78");
		}

		@Override
		public String getDCC_ConversionMarkUp() {					
			return DecimalValues.fromString("90.12").format("0.00");
		}

		@Override
		public String getDCC_ConversionMarkUpText() {					
			return "";
		}

		@Override
		public DecimalValue getDCC_ConversionRate() {					
			return DecimalValues.fromString("34.56");
		}

		@Override
		public DecimalValue getDCC_CurrencyAmount() {			
			return DecimalValues.fromString("78.90");
		}

		@Override
		public String getDCC_CurrencyShortcut() {					
			return "EUR";
		}

		@Override
		public String getDCC_Statement() {					
			return "";
		}

		@Override
		public String getDCC_Service() {					
			return "UPOS ETF";
		}

		@Override
		public String getEMV_AAC() {					
			return "4E41698BC32A6A50";
		}

		@Override
		public String getEMV_AID() {					
			return "";
		}

		@Override
		public String getEMV_ARQC() {									
			return "";
		}

		@Override
		public String getEMV_TC() {									
			return "A0000000032010";
		}

		@Override
		public AUTORIZATION_METHOD getAuthorizationMethod() {
			return AUTORIZATION_METHOD.UNKNOWN;
		}

		@Override
		public String getAuthorizationText() {
			return "";
		}

		@Override
		public String getEMV_ATC() {					
			return "";
		}

		@Override
		public String getReferenceCode() {					
			return "";
		}

		@Override
		public String getService() {					
			return "";
		}
	}
}
