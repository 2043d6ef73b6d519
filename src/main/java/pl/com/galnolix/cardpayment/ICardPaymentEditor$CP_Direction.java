package pl.com.galnolix.cardpayment;

/**
 * Declaration order fixes ordinal() and values(), so inserting a constant shifts those after it.
 */
public enum ICardPaymentEditor$CP_Direction { 
  CPD_Sale, CPD_Refund, CPD_DayReport, CPD_LastTransaction, CPD_Reversal,
  CPD_Pairing 
}
