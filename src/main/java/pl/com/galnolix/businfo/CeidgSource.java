package pl.com.galnolix.businfo;

/** Serwis, za pośrednictwem którego pobierane są informacje o firmach
 */
public enum CeidgSource {
  Galnolix
}
