package unnamed;

/**
 * Brak polaczenia z serwisem M/platform.
 */
public class PcmpConnectionException extends Exception {
   public PcmpConnectionException(String message, Throwable cause) {
      super(message, cause);
   }
}
