package pl.com.galnolix.cardpayment;

/**
 * Interfejs, który powinna realizować klasa edytora CardPayment
 */
public interface ICardPaymentVisualEditorListener {

  void lockEditor();

  void unlockEditor();

  void lockCancel();

  void unlockCancel();

  boolean isCanceled();

  void setMessage(String Message);

  void closeEditor();

  /**
   * This is the short form of getYesNo, without a break listener or a destination.
   */
  boolean getYesNo(String Message);

  /** Uzyskaj opowiedź na zadane pytanie, np. czy Tak, czy nie
   * @param Message Wyświetlana wiadomość
   * @param shouldBeBreaked obiekt decydujący o przerwaniu oczekiwania
   * @param Destination Jeśli nie musi być pokazywany komunikat, bo musi być
   *      zmienionna tylko logika, można skorzystać z tego mechnizmu, bez
   *      automatycznego pokazywania komunikatów
   * @return true - odpowiedź potwierdzana, false-odpowiedź negatywania
   */
  public boolean getYesNo(String Message, 
          final IVEShouldBreakListener shouldBeBreaked, 
          final ACTION_DESTINATION Destination);

  void showErrorMessage(String Message);

  void showErrorMessage(String Message, Exception ex);

  String getMSRTrack2(String Message);

  IVEAdvInfo getInfo(String Message);

  /**
   * InputLenMin and InputLenMax bound the entered text length. BeBreaked lets the caller end the
   * wait, as in getYesNo.
   */
  IVEExtInfo getExtInfo(EVEDialogType DialogType,
          String Message,
          String InputStreams,
          EVEInputMode InputMode,
          int InputLenMin,
          int InputLenMax,
          EVEAuthorityLevel AuthorityLevel,
          IVEShouldBreakListener BeBreaked);

  public enum EVEDialogType {
    /**
     * Declaration order fixes ordinal() and values(). YesNo and NoYes are separate constants.
     */
    Ok, OkCancel, YesNo, NoYes, YesNoCancel, Cancel, Menu, CardData
  };

  public enum EVEInputMode {
    /**
     * CardData here is unrelated to CardData in EVEDialogType; they are constants of different
     * enums.
     */
    None, Alpha, Num, AlphaNum, Password, CardData, Amount, Capital
  };

  /** Obiekt decydujący o przerwaniu oczekiwania na odpowiedź */
  public interface IVEShouldBreakListener {}

  /** Miejsce obsługi odpowiedzi (okienko albo sama logika) */
  public enum ACTION_DESTINATION {}

  /** Poziom uprawnień wymagany w okienku */
  public enum EVEAuthorityLevel {}

  /** Dane wprowadzone w okienku informacyjnym */
  public interface IVEAdvInfo {}

  /** Dane wprowadzone w rozszerzonym okienku */
  public interface IVEExtInfo {}

}
