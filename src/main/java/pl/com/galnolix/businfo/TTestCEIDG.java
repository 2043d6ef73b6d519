/*
 * Command-line check of CeidgImporter. It forces UTF-8 as the default charset, loads a config
 * section and a logger from fixed paths, looks up one NIP (the first argument or a built-in one)
 * and prints selected fields of the result.
 */
package pl.com.galnolix.businfo;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.logging.Level;

import unnamed.AppException;
import unnamed.AppLogger;
import unnamed.ConfigLoader;
import unnamed.ConfigReader;
import unnamed.ConfigStore;
import unnamed.LogFactory;
import unnamed.QueryServiceImpl;

public class TTestCEIDG {

  public static void main (String[] args) throws AppException {
    // The built-in NIP is used when no argument is given.
    runImport (args.length > 0 ? args[0] : "1234563218");
  }

  private static void runImport(String nip) throws AppException {
    try {
      // Setting file.encoding alone does not change a cached default charset. Clearing the private
      // defaultCharset field makes Charset recompute it from the property. If reflection is
      // refused, the error is printed and the lookup still runs.
      System.setProperty("file.encoding","UTF-8");
      Field charset;

      charset = Charset.class.getDeclaredField("defaultCharset");
      charset.setAccessible(true);
      charset.set(null, null);
    }catch(Exception ex) {
      ex.printStackTrace();
    }
    try{
      // The config file and the log directory are fixed Windows paths.
      ConfigStore conf = ConfigLoader.load("e:\\bi.conf", "CustomerImport", "aaa");
      String sectionName = "CustomerImport";
      ConfigReader reader = ConfigLoader.getReader(conf,sectionName );
      
      AppLogger tlog = LogFactory.createLogger("----", "e:\\!\\!G\\log",
              1000000, 1, Level.ALL);
      QueryServiceImpl q = new QueryServiceImpl ();
      CeidgImporter imp = new CeidgImporter( reader, tlog, q, CeidgSource.Galnolix );
      // A null progress listener means no progress text is shown.
      CompanyInfo ci = imp.fetchCompany( nip, null );
      // ci is null when the NIP is invalid or no source found the company.
      if (ci != null) {
        System.out.println ("isActive:        " + ci.isActive ());
        System.out.println ("BuildingNo:      " + ci.getBuildingNo ());
        System.out.println ("ApartmentNo:     " + ci.getApartmentNo ());
        System.out.println ("AddrWojewodztwo: " + ci.getAddrWojewodztwo ());
        System.out.println ("Nip:             " + ci.getNip ());
        System.out.println ("NameFirst:       " + ci.getNameFirst ());
        System.out.println ("NameLast:        " + ci.getNameLast ());
        System.out.println ("NameFirm:        " + ci.getNameFirm ());
        System.out.println ("AddrCity:        " + ci.getAddrCity ());
      }
    }catch(CeidgException ex) {
      // Only CeidgException is caught here, and other AppExceptions propagate out of main.
      ex.printStackTrace();
    }
  }
}
