/*
 * Wraps java.net.http.HttpClient for JSON calls to one fixed base address. The constructor fixes
 * the scheme, base URL, API key and timeout. request serialises a Message, sends it with the key
 * and any extra headers, and returns the status and body text.
 */
package unnamed;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.time.Duration;
import java.util.logging.Level;

/**
 * Klient HTTP serwisu M/platform: wysyla cialo JSON pod adres bazowy + sciezka,
 * klucz API w naglowku X-Api-Key.
 */
public class PosHttpClient {
   private final HttpClient client;
   private final String baseUrl;
   private final String key;
   private final int timeout;
   private final AppLogger logger;

   public PosHttpClient(String host, int port, int timeout, String path, String key, String unused, AppLogger logger, TlsConfig tlsConfig) throws ConnectionException {
      // HTTPS is used only when a TLS config is given and enabled; otherwise the scheme is plain
      // http.
      String scheme = tlsConfig != null && tlsConfig.isEnabled() ? "https" : "http";
      this.baseUrl = scheme + "://" + host + ":" + port + path;
      this.key = key;
      this.timeout = timeout;
      this.logger = logger;
      // The same millisecond value bounds both connecting here and each whole request below.
      this.client = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(timeout)).build();
   }

   public HttpResponse request(String path, Message body, HttpHeader[] headers, int[] unused, String method, boolean logBody) throws ConnectionException {
      String text = body.toString();
      if (logBody) {
         this.logger.log(Level.FINEST, path + " " + text);
      }
      HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(this.baseUrl + path))
         .timeout(Duration.ofMillis(this.timeout))
         .method(method, HttpRequest.BodyPublishers.ofString(text))
         .header("X-Api-Key", this.key + "");
      // Extra headers are added after X-Api-Key, and a null array throws NullPointerException.
      for (HttpHeader header : headers) {
         builder.header(header.name, header.value);
      }
      try {
         // No status is checked here, so a 4xx or 5xx reply comes back as an ordinary
         // HttpResponse. Only I/O failure or interruption becomes ConnectionException.
         java.net.http.HttpResponse<String> response = this.client.send(builder.build(), java.net.http.HttpResponse.BodyHandlers.ofString());
         if (logBody) {
            this.logger.log(Level.FINEST, path + " -> " + response.body());
         }
         return new HttpResponse(response.statusCode(), response.body());
      } catch (java.io.IOException e) {
         throw new ConnectionException("Brak polaczenia z " + this.baseUrl + path + ": " + e.getMessage(), e);
      } catch (InterruptedException e) {
         // Restores the interrupt flag that the exception cleared, so the calling thread still
         // sees that it was interrupted.
         Thread.currentThread().interrupt();
         throw new ConnectionException("Przerwano polaczenie z " + this.baseUrl + path, e);
      }
   }
}
