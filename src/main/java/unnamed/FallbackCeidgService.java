package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.businfo.CeidgLookup;
import pl.com.galnolix.businfo.CeidgService;
import pl.com.galnolix.businfo.CompanyInfo;

/**
 * Last source of the importer: it has no server, so no company is found in it.
 */
public class FallbackCeidgService implements CeidgService, CeidgLookup
{
  private final AppLogger logger;

  public FallbackCeidgService(AppLogger tlog)
  {
    this.logger = tlog;
  }

  public String getName()
  {
    return "Brak serwisu";
  }

  public CeidgLookup getLookup()
  {
    return this;
  }

  public CompanyInfo findCompany(String Nip)
  {
    this.logger.log(Level.FINE, "Nie znaleziono firmy o NIP " + Nip);
    return null;
  }
}
