package unnamed;

import pl.com.galnolix.businfo.CeidgException;
import pl.com.galnolix.businfo.CeidgSource;

/**
 * The backup server of the Ceidg service, at the address set under key BackupUrl.
 */
public class ConfiguredBackupCeidgService extends ConfiguredCeidgService
{
  public ConfiguredBackupCeidgService(ConfigReader conf, AppLogger tlog, QueryService query, CeidgSource service)
    throws CeidgException
  {
    super(conf, tlog, query, "BackupUrl", service.name() + " (zapasowy)");
  }
}
