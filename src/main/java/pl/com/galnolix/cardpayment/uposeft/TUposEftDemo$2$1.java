package pl.com.galnolix.cardpayment.uposeft;

import java.util.GregorianCalendar;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;

import unnamed.DecimalValue;
import unnamed.DecimalValues;
import unnamed.ShopInfo;

/**
 * Printable data for the approval print. Apart from type, amount, POS numbers, cashier and shop,
 * every field returns a fixed sample value.
 */
class TUposEftDemo$2$1 implements ICardPaymentPrinter.IEFTPrintableData {

					final TUposEftDemo$2 outer;

					TUposEftDemo$2$1(TUposEftDemo$2 outer) {
						this.outer = outer;
					}

					@Override
					public String getTransactionType() {			
						// Read when called, not when this object is created, so it follows the
						// demo's latest transaction.
						return this.outer.demo.transactionType == TUposEftEnums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale ? "S" : "R";
					}

					@Override
					public GregorianCalendar getDateTimeTransaction() {			
						// A new calendar on each call, so two calls can return slightly different
						// times.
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
						// The Calendar month is zero-based, so 11 is the twelfth month.
						return new GregorianCalendar(2007, 11, 15);
					}

					@Override
					public int getAmountTransaction() {					
						// Read from the demo on each call. A later doSaleOrRefund changes what
						// this returns.
						return this.outer.demo.amount;
					}

					@Override
					public String getCardHolderVerificationIndicator() {					
						// Signature indicator and approval code are filled in here; the printable
						// data in TUposEftDemo$3$1 leaves both empty.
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
						return this.outer.demo.posNumber;
					}

					@Override
					public int getPOSTransactionNumber() {
						return this.outer.demo.posTransactionNumber;
					}

					@Override
					public String getPOSCashierName() {					
						return this.outer.demo.cashierName;
					}

					@Override
					public ShopInfo getPOSShopInfo() {			
						return this.outer.demo.shopInfo;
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
						// Formatted with two decimals, giving "90.12".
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
