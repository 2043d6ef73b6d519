/*
 * Tests CeidgImporter against a fetch function that records each URL asked and answers from the
 * replies map, in place of the HTTP servers. A fresh importer is built for each lookup from a
 * config naming the main and backup URLs.
 */
package pl.com.galnolix.businfo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ConfigLoader;
import unnamed.LogFactory;

/** The importer's rules: source order, inactive results, invalid NIP. Servers are played by a map. */
class CeidgImporterTest {

  static final String NIP = "1234563218";

  @TempDir
  Path dir;
  /** Reply per server ("main", "backup"); a missing server is down, a null reply is "not found". */
  final Map<String, String> replies = new HashMap<> ();
  /**
   * Every URL fetched, in order.
   */
  final List<String> asked = new ArrayList<> ();

  CeidgImporter importer () throws Exception {
    Path conf = Files.writeString (dir.resolve ("bi.conf"), "Section: CustomerImport\n"
            + "Url: http://main/company\nBackupUrl: http://backup/company\nEndSection\n");
    return new CeidgImporter (ConfigLoader.getReader (ConfigLoader.load (conf.toString ()), "CustomerImport"),
            LogFactory.createLogger ("test", dir.resolve ("log").toString (), 100000, 1, Level.ALL),
            url -> {
              asked.add (url);
              String server = url.substring (7, url.indexOf ('/', 7));
              // containsKey is used so that a key with a null value is a reply of nothing found,
              // not a server that is down.
              if (!replies.containsKey (server)) {
                throw new IOException ("Connection refused");
              }
              return replies.get (server);
            }, CeidgSource.Galnolix);
  }

  static String company (String firm, boolean active) {
    return "{\"Nip\":\"" + NIP + "\",\"Active\":" + active + ",\"NameFirm\":\"" + firm + "\"}";
  }

  @Test
  void backupAnswersWhenConfiguredSourceIsDown () throws Exception {
    replies.put ("backup", company ("B", true));
    assertEquals ("B", importer ().fetchCompany (NIP, null).getNameFirm ());
    // Main is asked first and then backup, each URL with ?nip= and the number.
    assertEquals (List.of ("http://main/company?nip=" + NIP, "http://backup/company?nip=" + NIP), asked);

    // The error of a source that is not the last one is only logged.
    replies.put ("backup", null);
    assertNull (importer ().fetchCompany (NIP, null));
  }

  @Test
  void inactiveResultIsKeptOnlyUntilAnActiveOneIsFound () throws Exception {
    replies.put ("main", company ("A", true));
    replies.put ("backup", company ("B", true));
    assertEquals ("A", importer ().fetchCompany (NIP, null).getNameFirm ());
    // An active answer from main ends the search, so backup is never asked.
    assertEquals (1, asked.size ());

    replies.put ("main", company ("A", false));
    // Inactive A is held while backup is asked, and active B replaces it.
    assertEquals ("B", importer ().fetchCompany (NIP, null).getNameFirm ());

    replies.put ("backup", company ("B", false));
    CompanyInfo last = importer ().fetchCompany (NIP, null);
    assertEquals ("B", last.getNameFirm ());
    // When both answers are inactive, the later one, B, is kept.
    assertFalse (last.isActive ());

    replies.put ("backup", null);
    // Backup finds nothing, so the inactive A from main stays.
    assertEquals ("A", importer ().fetchCompany (NIP, null).getNameFirm ());
  }

  @Test
  void invalidNipIsNotLookedUp () throws Exception {
    replies.put ("main", company ("A", true));
    assertNull (importer ().fetchCompany ("1234563219", null));
    // The rejected number causes no fetch at all.
    assertTrue (asked.isEmpty ());
  }
}
