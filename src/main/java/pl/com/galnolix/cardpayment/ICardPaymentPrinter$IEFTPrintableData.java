package pl.com.galnolix.cardpayment;

import java.util.GregorianCalendar;

import unnamed.DecimalValue;
import unnamed.ShopInfo;

/**
 * Read-only view of one card transaction, supplying the fields a receipt printer reads.
 */
public interface ICardPaymentPrinter$IEFTPrintableData {

    /* Typ transakcji */
    public String getTransactionType();

    public GregorianCalendar getDateTimeTransaction();

    public String getCardAcceptorTerminalIdentification();
    public String getCardAcceptorIdentificationCodeMID();
    public int getTransactionNumber();
    public int getBatchNumber();
    public int getSTAN();

    public String getCardName();
    public String getCommercialCode();

    public String getCardDataInputModeIndicator();

    public String getPrimaryAccountNumber_Receipt();
    public GregorianCalendar getDateExpiration();

    /**
     * The transaction amount is a plain int, while the cashback and DCC amounts are DecimalValue.
     * This interface does not fix the unit of the int.
     */
    public int getAmountTransaction();

    public String getCardHolderVerificationIndicator();
    public String getApprovalCode();
    public String getAuthorizationSourceCode();
    public String getMessageReceipt();
    public String getResponseCode ();
    public int getPOSNumber();
    public int getPOSTransactionNumber();
    public String getPOSCashierName();
    public ShopInfo getPOSShopInfo();

    public DecimalValue getCashbackAmountAuthorized();

    /* DCC */
    public DecimalValue getDCC_CurrencyAmount();
    public DecimalValue getDCC_ConversionRate();
    public String getDCC_CurrencyShortcut();
    public DecimalValue getDCC_ConversionCommision();
    public String getDCC_Statement();

    /** Kod usługi DCC
     */
    public String getDCC_Service();

    public String getDCC_ConversionMarkUp();

    public String getDCC_ConversionMarkUpText();

    /* EMV */
    public String getEMV_AID();
    public String getEMV_TC();
    public String getEMV_ATC();
    public String getEMV_AAC();
    public String getEMV_ARQC();
    
    public ICardPaymentPrinter$IEFTPrintableData$AUTORIZATION_METHOD getAuthorizationMethod();

    public String getAuthorizationText();

    public String getReferenceCode();

    public String getService();
  }
