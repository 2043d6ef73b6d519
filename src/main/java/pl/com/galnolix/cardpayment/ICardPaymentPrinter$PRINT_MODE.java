package pl.com.galnolix.cardpayment;

/**
 * Declaration order fixes ordinal() and values(), so inserting a constant shifts those after it.
 */
public enum ICardPaymentPrinter$PRINT_MODE {

    ORIGINAL_AND_COPY,
    ORIGINAL_AND_ASK_FOR_COPY,
    ORGINAL_ONLY,
    NO_ORIGINAL_AND_ASK_FOR_COPY,
    SCO,
    NONE
  }
