/*
 * Constant sets for the terminal client interface: holder verification, result code and
 * transaction type.
 */
package pl.com.galnolix.cardpayment.uposeft;

/**
 * Stałe interfejsu klienta EFT terminala UPOS
 */
class TUposEftEnums {

	enum EEFTClientAPI_CardHolderVerification { eEFTClientAPI_CHV_Signature }

	enum EEFTClientAPI_ResultCode { eEFTClientAPI_RC_Success }

	enum EEFTClientAPI_TransactionType { eEFTClientAPI_TT_Sale, eEFTClientAPI_TT_Refund }
}
