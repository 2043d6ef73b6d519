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
          final ICardPaymentVisualEditorListener$IVEShouldBreakListener shouldBeBreaked, 
          final ICardPaymentVisualEditorListener$ACTION_DESTINATION Destination);

  void showErrorMessage(String Message);

  void showErrorMessage(String Message, Exception ex);

  String getMSRTrack2(String Message);

  ICardPaymentVisualEditorListener$IVEAdvInfo getInfo(String Message);

  /**
   * InputLenMin and InputLenMax bound the entered text length. BeBreaked lets the caller end the
   * wait, as in getYesNo.
   */
  ICardPaymentVisualEditorListener$IVEExtInfo getExtInfo(ICardPaymentVisualEditorListener$EVEDialogType DialogType,
          String Message,
          String InputStreams,
          ICardPaymentVisualEditorListener$EVEInputMode InputMode,
          int InputLenMin,
          int InputLenMax,
          ICardPaymentVisualEditorListener$EVEAuthorityLevel AuthorityLevel,
          ICardPaymentVisualEditorListener$IVEShouldBreakListener BeBreaked);

}
