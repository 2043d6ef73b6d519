package pl.com.galnolix.businfo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.ConfigLoader;
import unnamed.LogFactory;
import unnamed.ProgressListener;
import unnamed.QueryServiceImpl;

/** Both jobs against the registry stand-in (stubs/CompanyRegistry.java) on the README's data. */
class CeidgJobsTest {

  @TempDir
  static Path dir;
  static Process registry;
  /**
   * Uses the java executable of the running JDK.
   */
  static final String JAVA = Path.of (System.getProperty ("java.home"), "bin", "java").toString ();

  @BeforeAll
  static void startRegistry () throws Exception {
    int port;
    try (ServerSocket s = new ServerSocket (0)) {
      port = s.getLocalPort ();
    }
    // Started in single-source-file mode, with its output going to registry.log.
    registry = new ProcessBuilder (JAVA, "stubs/CompanyRegistry.java", "" + port, "stubs/companies.csv")
            .redirectErrorStream (true).redirectOutput (dir.resolve ("registry.log").toFile ()).start ();
    // Tries to connect up to 100 times, 200 ms apart, and fails at once if the process has died.
    for (int i = 0; ; i++) {
      try (Socket s = new Socket ("127.0.0.1", port)) {
        break;
      } catch (Exception e) {
        assertTrue (i < 100 && registry.isAlive (), "stand-in did not start");
        Thread.sleep (200);
      }
    }
    // The backup points at a closed port, so it is down.
    Files.writeString (dir.resolve ("e:\\bi.conf"), "Section: CustomerImport\naaa: ./\n"
            + "Url: http://127.0.0.1:" + port + "/company\nBackupUrl: http://127.0.0.1:1/company\nEndSection\n");
  }

  @AfterAll
  static void stopRegistry () {
    registry.destroy ();
  }

  @Test
  void programPrintsTheCompany () throws Exception {
    // Uses the test's classpath and runs in dir, where the config was written.
    Process p = new ProcessBuilder (JAVA, "-cp", System.getProperty ("java.class.path"),
            TTestCEIDG.class.getName ()).directory (dir.toFile ()).redirectErrorStream (true).start ();
    // All output is read before waitFor, so a full pipe cannot block the child.
    String out = new String (p.getInputStream ().readAllBytes (), StandardCharsets.UTF_8);
    assertEquals (0, p.waitFor ());
    assertTrue (out.contains ("NameFirm:        Piekarnia \"Pod Lipą\" Jan Kowalski"), out);
    assertTrue (out.contains ("AddrCity:        Kraków"), out);
  }

  @Test
  void fetchCompanyReportsEachSource () throws Exception {
    String conf = dir.resolve ("e:\\bi.conf").toString ();
    CeidgImporter imp = new CeidgImporter (ConfigLoader.getReader (ConfigLoader.load (conf), "CustomerImport"),
            LogFactory.createLogger ("test", dir.resolve ("log").toString (), 100000, 1, Level.ALL),
            new QueryServiceImpl (), CeidgSource.Galnolix);
    List<String> texts = new ArrayList<> ();
    // The inactive company: the backup is down and the fallback knows nothing, so the inactive one stays.
    CompanyInfo ci = imp.fetchCompany ("7251801126", listener (texts));
    assertEquals ("Hurtownia Owoców Piotr Wiśniewski", ci.getNameFirm ());
    assertFalse (ci.isActive ());
    // One text per source, in the order they were tried: main, backup, then the fallback.
    assertEquals (List.of ("Galnolix...", "Galnolix (zapasowy)...", "Brak serwisu..."), texts);
  }

  /** A listener that keeps the texts set on it. */
  static ProgressListener listener (List<String> texts) {
    // Records the first argument of every setText call; every other method does nothing and
    // returns null.
    return (ProgressListener) Proxy.newProxyInstance (ProgressListener.class.getClassLoader (),
            new Class[] { ProgressListener.class }, (proxy, m, args) -> {
              if (m.getName ().equals ("setText")) {
                texts.add ((String) args[0]);
              }
              return null;
            });
  }
}
