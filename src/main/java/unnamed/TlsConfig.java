package unnamed;

/**
 * Ustawienia TLS polaczenia z serwisem: wylaczone oznacza zwykle http.
 */
public class TlsConfig {
   private final boolean enabled;

   public TlsConfig(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isEnabled() {
      return this.enabled;
   }
}
