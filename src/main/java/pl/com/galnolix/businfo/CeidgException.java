package pl.com.galnolix.businfo;

/** Błąd pobierania informacji o firmie z serwisu Ceidg
 */
public class CeidgException extends Exception {

  public CeidgException (String message) {
    super (message);
  }

  public CeidgException (String message, Throwable cause) {
    super (message, cause);
  }
}
