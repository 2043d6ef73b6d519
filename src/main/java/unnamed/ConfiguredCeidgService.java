package unnamed;

import java.io.IOException;
import java.util.logging.Level;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import pl.com.galnolix.businfo.CeidgException;
import pl.com.galnolix.businfo.CeidgLookup;
import pl.com.galnolix.businfo.CeidgService;
import pl.com.galnolix.businfo.CeidgSource;
import pl.com.galnolix.businfo.CompanyInfo;

/**
 * Ceidg service at the address set under key Url of the importer's section. A company is asked
 * for by GET of that address with parameter nip; the reply is a JSON object whose keys are the
 * CompanyInfo properties (Nip, NameFirm, Active, ...), and 404 means the NIP is not known.
 */
public class ConfiguredCeidgService implements CeidgService, CeidgLookup
{
  private static final ObjectMapper JSON = new ObjectMapper()
    .setPropertyNamingStrategy(PropertyNamingStrategies.UPPER_CAMEL_CASE)
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  private final AppLogger logger;
  private final QueryService query;
  private final String name;
  private final String url;

  public ConfiguredCeidgService(ConfigReader conf, AppLogger tlog, QueryService query, CeidgSource service)
    throws CeidgException
  {
    this(conf, tlog, query, "Url", service.name());
  }

  protected ConfiguredCeidgService(ConfigReader conf, AppLogger tlog, QueryService query, String key, String name)
    throws CeidgException
  {
    this.logger = tlog;
    this.query = query;
    this.name = name;
    this.url = conf.readStringOrDefault(key, "");
    if (this.url.length() == 0)
      throw new CeidgException("Brak adresu serwisu " + name + " (klucz " + key + ")");
  }

  public String getName()
  {
    return this.name;
  }

  public CeidgLookup getLookup()
  {
    return this;
  }

  public CompanyInfo findCompany(String Nip)
    throws CeidgException
  {
    // the registry knows the NIP as ten digits, without the separators a valid NIP may hold
    String request = this.url + "?nip=" + Nip.replaceAll("[-\\s]", "");
    this.logger.log(Level.FINE, this.name + ": " + request);
    try
    {
      String reply = this.query.query(request);
      return reply == null ? null : JSON.readValue(reply, CompanyInfo.class);
    }
    catch (IOException e)
    {
      throw new CeidgException("Błąd zapytania do serwisu " + this.name + ": " + e.getMessage(), e);
    }
  }
}
