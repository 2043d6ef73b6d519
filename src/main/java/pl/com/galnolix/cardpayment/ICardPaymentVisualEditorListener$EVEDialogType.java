package pl.com.galnolix.cardpayment;

public enum ICardPaymentVisualEditorListener$EVEDialogType {
    /**
     * Declaration order fixes ordinal() and values(). YesNo and NoYes are separate constants.
     */
    Ok, OkCancel, YesNo, NoYes, YesNoCancel, Cancel, Menu, CardData
  };
