package pl.com.galnolix.businfo;

import unnamed.NamedService;

/**
 * Interfejs obsługi protokołu Ceidg
 */
public interface CeidgService extends NamedService {
  
  /**
   * Pobiera obiekt wyszukiwania danych
   * @return obiekt wyszukiwania danych
   */
  public CeidgLookup getLookup ();

}
