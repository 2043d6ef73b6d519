/*
 * Looks up company data by NIP across an ordered list of sources: the configured service, the
 * configured backup, then a fallback. An active result from any source is returned at once. An
 * inactive result is kept while later sources are tried, and it is returned if no active one
 * appears.
 */
package pl.com.galnolix.businfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.BarcodeUtil;
import unnamed.ConfigReader;
import unnamed.ConfiguredBackupCeidgService;
import unnamed.ConfiguredCeidgService;
import unnamed.FallbackCeidgService;
import unnamed.ProgressListener;
import unnamed.QueryService;

/** Importuje za pośrednictwem wybranego serwisu ogólne informacje o firmie 
 * na podstawie numeru NIP
 */
public class CeidgImporter {

  /**
   * Raw list of CeidgService objects, and its order sets lookup priority.
   */
  private final List sources;
  private final AppLogger logger;

  public CeidgImporter (ConfigReader conf, AppLogger tlog,
                           QueryService query, CeidgSource service) throws CeidgException{
    this.logger = tlog;
    sources = new ArrayList();
    sources.add (new ConfiguredCeidgService (conf, tlog, query, service));
    sources.add (new ConfiguredBackupCeidgService (conf, tlog, query, service));
    sources.add (new FallbackCeidgService (tlog));
  }

  /** Tworzy importer bez źródeł danych
   *
   */
  public CeidgImporter () {
    // With no sources, fetchCompany returns null for a valid NIP without touching the null logger.
    this.logger = null;
    sources = new ArrayList();
  }
  
  /** Wyszukuje informacje o firmie o wskazanym NIPie */
  public CompanyInfo fetchCompany(final String nip, final ProgressListener progress) 
          throws CeidgException {

    // An invalid NIP returns null before any source is queried.
    if (!BarcodeUtil.isValidNip(nip)) {
      //Jeśli NIP nie jest poprawny, zwróć NULL
      return null;
    }

    CompanyInfo valSufficient = null;

    for (int i = 0; i< sources.size(); i++) {
      CeidgService source = (CeidgService)sources.get (i);

      if (progress != null) {
        progress.setText (source.getName () + "...");
      }

      try {
        CompanyInfo val = source.getLookup ().findCompany(nip);
        if (val == null) {
          continue;
        }
        else if (!val.isActive ()) {
          // A later inactive result replaces an earlier one.
          valSufficient = val;
          continue;
        }
        return val;
      }catch (CeidgException ex) {
        logger.log (Level.SEVERE, "Błąd importu z serwera IBIService", ex);
        // Errors from earlier sources are only logged. The last source's error is rethrown only
        // when no inactive result was kept. For example, if the first source throws, the second
        // returns null and the third throws, the third's exception propagates.
        if (i == sources.size ()-1 && valSufficient == null) {
          throw ex;
        }
      }
    }
    return valSufficient;
  }
}
