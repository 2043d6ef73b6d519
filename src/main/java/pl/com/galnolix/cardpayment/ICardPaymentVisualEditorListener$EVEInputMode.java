package pl.com.galnolix.cardpayment;

public enum ICardPaymentVisualEditorListener$EVEInputMode {
    /**
     * CardData here is unrelated to CardData in EVEDialogType; they are constants of different
     * enums.
     */
    None, Alpha, Num, AlphaNum, Password, CardData, Amount, Capital
  };
