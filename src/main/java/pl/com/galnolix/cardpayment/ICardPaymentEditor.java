package pl.com.galnolix.cardpayment;

import unnamed.ChangeDate;
import unnamed.DecimalValue;
import unnamed.SaleTransactionInfo;
import unnamed.ShopInfo;

/** Interfejs pozwalający na komuniakcję między programem POS, a wyświetlanym 
 * okienkiem CardPayment
 *
 */
public interface ICardPaymentEditor {

  /** Pobiera nazwę aplikacji
   */
  String getAppName();

  /** Pobiera numer wersji aplikacji
   */
  String getAppVersion();

  /** Pobranie daty
   */
  ChangeDate getAppDate();

  /** Pobiera rodzaj transakcji karotwej
   */
  CP_Direction getDirection();
  
  /**
   * Kwota zapłaty
   */
  DecimalValue getAmount();
  
  /** Numer kasy
   */
  int getPOSNumber();
  
  /** Numer transakcji sprzedaży na kasie
   */
  int getPOSTransactionNumber();

  /** Numer kasjera
   */
  int getCashierNumber();
  
  /** Pobierz nazwę kasjera
   */
  String getCashierName();

  /** Obiekt informacji o sklepie
   */
  ShopInfo getShopInfo();

  /** True - gdy przerwana sesja
   */
  boolean isSessionFinished();

  /** Oznaczenie, że przerwaliśmy sesję, np. kompa, czasowa, itp.
   * @param SessionFinished ustawiamy na true, sesja przerwana
   */
  void setSessionFinished(boolean SessionFinished);

  /** Pobierz uzyskaną potwierdzenie karty
   */
  boolean isAcceptance();

  /** Ustaw, czy uzyskano potwierdzenie karty
   * @param Acceptance Czy uzyskano potwierdzenie
   */
  void setAcceptance(boolean Acceptance);

  /** Pobierz numer karty
   */
  String getAccountNumber();

  /** Ustaw numer karty
   * @param AccountNumber Numer karty
   */
  void setAccountNumber(String AccountNumber);

  /** Pobiera komunikat odmowy
   */
  String getDeclinedMessage();

  /** Ustaw Komunikat przy odmowie
   * @param DeclinedMessage Komunikat przy odmowie
   */
  void setDeclinedMessage(String DeclinedMessage);

  /** Nazwa wykonywanej usługi sprzedażowej
   */
  String getServiceName();

  /** zmień nazwę serwisu, używa w czasie przetwarzania
   * @param ServiceName Nowa nazwa serwisu
   */
  void setServiceName(final String ServiceName);

  /** Czy sprzedaż jest ręczna
   */
  boolean getManualSale();

  /** Pobierz kwotę cashBack
   */
  DecimalValue getAmountCashback();

  /** ustaw kwote CashBack
   * @param AmountCashback Kwota CashBack
   */
  void setAmountCashback(final DecimalValue AmountCashback);

  /**
   * Returns the sale transaction information associated with this card payment editor.
   */
  SaleTransactionInfo getSaleTransactionInfo();

  /**
   * Declaration order fixes ordinal() and values(), so inserting a constant shifts those after it.
   */
  public enum CP_Direction { 
    CPD_Sale, CPD_Refund, CPD_DayReport, CPD_LastTransaction, CPD_Reversal,
    CPD_Pairing 
  }

}
