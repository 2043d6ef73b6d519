package unnamed;

/**
 * Blad polaczenia HTTP zgloszony przez PosHttpClient.
 */
public class ConnectionException extends PcmpConnectionException {
   public ConnectionException(String message, Throwable cause) {
      super(message, cause);
   }
}
