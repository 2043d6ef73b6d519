/*
 * Runs the shop service end to end. Each test starts PlatformStub.java as a separate JVM on a free
 * port, seeds the test database and a data directory, then starts Application with a generated
 * config. It then polls until the stub's records or the database rows show the expected result.
 * Tests steer the stub by writing files under data (shops/<radId>.json promotions,
 * firmware/pcmplatform.jar) and read what the service sent from data/received/<kind>.jsonl. start
 * runs before and stop after every test, so dir, data, port, stub and app belong to one test only.
 */
package pl.com.galnolix.mplatform;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.galnolix.TestJars;
import unnamed.AppLogger;
import unnamed.ConfigLoader;
import unnamed.DataNode;
import unnamed.DbConnection;
import unnamed.DbQuery;
import unnamed.DbSchema;
import unnamed.LogFactory;
import unnamed.PosApiClient;
import unnamed.ProgressUnit;
import unnamed.TaskProgress;

/**
 * The M/platform shop service against the platform stand-in (stubs/PlatformStub.java) and the
 * test database: two shops (radIds M1-1, M2-1), promotions P1 and P2, one EAN unknown to the store.
 */
class PlatformServiceTest
{
   /**
    * One mapper for all tests; it only parses the JSON lines the stub recorded.
    */
   private static final ObjectMapper JSON = new ObjectMapper();
   /**
    * An EAN absent from the Towar rows inserted in start, so the import reports it back as
    * NoEanInDb.
    */
   private static final String UNKNOWN_EAN = "5909999999999";

   /**
    * A fresh directory for each test holds the config, the work directory, the log files and the
    * stub's data.
    */
   @TempDir
   Path dir;

   private Path data;
   private Process stub;
   private int port;
   private Application app;

   @BeforeEach
   void start() throws Exception
   {
      data = dir.resolve("platform");
      // shops must exist before shopPromotions writes into it at the end of start.
      Files.createDirectories(data.resolve("shops"));
      // Binding port 0 lets the system pick a free port; the socket is closed at once so the stub
      // can bind the same number.
      try (ServerSocket socket = new ServerSocket(0))
      {
         port = socket.getLocalPort();
      }
      // Launches the stub with this JVM's java binary and class path in single-file source mode;
      // the relative stub path resolves against the working directory, and inheritIO puts the
      // stub's output into the test log.
      stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
         "stubs/PlatformStub.java", String.valueOf(port), data.toString()).inheritIO().start();
      // The stub counts as ready once a TCP connection to its port succeeds; until then each
      // attempt returns false and waitFor retries.
      waitFor(() -> {
         try (Socket s = new Socket("127.0.0.1", port))
         {
            return true;
         }
         catch (IOException e)
         {
            return false;
         }
      });
      DbConnection con = open();
      try
      {
         DbSchema.create(con);
         try (Statement st = con.getConnection().createStatement())
         {
            // Three products share unit 1; the two Kasa rows both have Numer 1 and sit in MagId 1
            // and MagId 2.
            st.execute("INSERT INTO JM VALUES (1, 'szt');"
               + "INSERT INTO Towar (Nazwa, Kod, JMId) VALUES ('Mleko', '5900000000011', 1), ('Chleb', '5900000000028', 1), ('Kawa', '5900000000035', 1);"
               + "INSERT INTO Kasa (KasaId, Numer, MagId) VALUES (1, 1, 1), (2, 1, 2);");
         }
         // Committed before closing, so the schema and rows are visible to the service's own
         // connections.
         con.commit();
      }
      finally
      {
         con.close();
      }
      // Shop M1-1 gets P1, with one known and one unknown EAN, plus P2; M2-1 gets only P1, so P1
      // ends up linked to both shops.
      shopPromotions("M1-1", promotion("P1", "PR", "5900000000011", UNKNOWN_EAN), promotion("P2", "OO", "5900000000028"));
      shopPromotions("M2-1", promotion("P1", "PR", "5900000000011", UNKNOWN_EAN));
   }

   @AfterEach
   void stop() throws Exception
   {
      // app stays null in tests that never start Application, such as the service-import test.
      if (app != null)
      {
         // The service is stopped and awaited first, while the stub still answers; stub.waitFor
         // then ensures the process has exited before the next test starts another.
         app.getLifecycle().shutdown();
         app.await();
      }
      stub.destroy();
      stub.waitFor();
   }

   @Test
   void diagnosticsAreSentOnTheFirstCycleAndEveryFullSyncInterval() throws Exception
   {
      app = Application.start(config(false));
      // With FullSyncInterval 3 and IntervalMs 500 from the config, a second report must arrive
      // within the 30-second wait.
      waitFor(() -> received("diagnostics").size() >= 2);
      JsonNode report = received("diagnostics").get(0);
      assertEquals("1.0.0", report.get("version").asText());
      // Version, pcmpId, shop names and counter radIds come from the application and the generated
      // config, and both shop sections appear in the report.
      assertEquals("PCMP-1", report.get("pcmpId").asText());
      assertEquals("Sklep 1", report.at("/shops/0/name").asText());
      assertEquals("M1-1", report.at("/shops/0/units/0/counters/0/name").asText());
      assertEquals(2, report.get("shops").size());
      // The first start stores the PierwszyStartDokId marker in ParamSystemowy.
      assertFalse(param("PierwszyStartDokId").isEmpty());
   }

   @Test
   void promotionsAreImportedPerShopAndRulesNoLongerSentAreDeactivated() throws Exception
   {
      app = Application.start(config(false));
      waitFor(() -> received("confirmed").size() >= 2);
      // Entries read promotion:SklepId:Aktywna, sorted by identifier and then by shop.
      assertEquals(List.of("P1:1:1", "P1:2:1", "P2:1:1"), ruleShops());
      JsonNode response = received("promos_response").get(0);
      assertEquals("P1", response.at("/rows/0/promotionId").asText());
      // Row 0 is P1, whose unknown EAN comes back with an error; P2 in row 1 has none.
      assertEquals(UNKNOWN_EAN, response.at("/rows/0/errors/0/ean").asText());
      assertEquals("NoEanInDb", response.at("/rows/0/errors/0/message").asText());
      assertEquals(0, response.at("/rows/1/errors").size());

      // M1-1 now sends only P1, renamed; only the promotionName field is replaced, while
      // positionDescription keeps its old text.
      shopPromotions("M1-1", promotion("P1", "PR", "5900000000011", UNKNOWN_EAN).replace("\"promotionName\":\"Promocja P1", "\"promotionName\":\"Nowa P1"));
      waitFor(() -> received("confirmed").size() >= 3);
      // P2 is not deleted for shop 1 but switched to inactive, while P1 keeps both shops and takes
      // the new name.
      waitFor(() -> ruleShops().contains("P2:1:0"));
      assertEquals(List.of("P1:1:1", "P1:2:1", "P2:1:0"), ruleShops());
      assertEquals("Nowa P1", rows("SELECT Nazwa FROM Regula WHERE Identyfikator = 'P1'").get(0).getString("Nazwa"));
   }

   @Test
   void receiptsAndInvoicesAreSentOnceWithItemsAndPromotionUsage() throws Exception
   {
      // The marker is set to 10, so document 5 below it is never sent while 10 and 11 are;
      // document 12 is only the DokIdWz of 11 and adds no third record. RegulaDok and RegulaPozDok
      // tie rule P1 to item 1 of document 10.
      sql("INSERT INTO ParamSystemowy VALUES ('MPlatform', 'PierwszyStartDokId', '10');"
         + "INSERT INTO Dok (DokId, Data, TypDok, MagId, NrDok, NrKolejny) VALUES (5, now(), 21, 1, 'P 5', 5), (10, now(), 21, 1, 'P 7', 7),"
         + " (11, now(), 33, 2, 'FV 1/2026', 0), (12, now(), 10, 2, 'WZ 1', 0);"
         + "INSERT INTO DokKasa VALUES (5, 1), (10, 1), (11, 2), (12, 2);"
         + "INSERT INTO DokFiskalny (DokId, NrRaportuDobowego, DataCzasTransakcji, DokIdWz, Nazwisko, NipKlientaNaFakturze) VALUES"
         + " (10, '12', '20261217101500', NULL, NULL, NULL), (11, NULL, NULL, 12, 'Firma', '1234563218');"
         + "INSERT INTO PozDok (DokId, Kolejnosc, TowId, IloscMinus, CenaPoRab, Stawka) VALUES (5, 1, 1, 1, 1, 23), (10, 1, 1, 2, 10, 23),"
         + " (10, 2, 2, 1, 5, 8), (11, 1, 3, 1, 100, 23);"
         + "INSERT INTO RegulaDok VALUES (10, 1, 1, 'P1'); INSERT INTO RegulaPozDok VALUES (10, 1, 1);");
      app = Application.start(config(false));
      waitFor(() -> received("receipts").size() >= 2 && received("usage").size() >= 1);
      waitFor(() -> status(11).startsWith("0"));
      // Document 10's receipt number comes from NrKolejny 7 and its date from DataCzasTransakcji.
      JsonNode receipt = received("receipts").get(0);
      assertEquals("7", receipt.get("receiptNumber").asText());
      assertEquals("2026.12.17", receipt.get("receiptDate").asText());
      assertEquals(2, receipt.get("items").size());
      // Price is CenaPoRab raised by the 23 rate, 10 × 1.23 = 12.30, and value is quantity times
      // price, 2 × 12.30 = 24.60.
      assertEquals("12.30", receipt.at("/items/0/price").asText());
      assertEquals("24.60", receipt.at("/items/0/value").asText());
      // prodName joins name, unit, the promotion applied to the item (0 when there is none) and
      // the VAT rate with {=}.
      assertEquals("Mleko{=}szt{=}P1{=}23.00", receipt.at("/items/0/prodName").asText());
      assertEquals("Chleb{=}szt{=}0{=}8.00", receipt.at("/items/1/prodName").asText());
      JsonNode invoice = received("receipts").get(1);
      // Document 11 is sent as the invoice, with F appended to NrDok and the radId of the shop
      // that register 2 belongs to.
      assertEquals("FV 1/2026F", invoice.get("documentNumber").asText());
      assertEquals("1234563218", invoice.get("customerNip").asText());
      assertEquals("M2-1", invoice.get("radId").asText());
      JsonNode usage = received("usage").get(0);
      assertEquals("P1", usage.at("/promotionsUsage/0/promotionId").asText());
      assertEquals("1", usage.at("/promotionsUsage/0/usageCounter").asText());
      // A status starting with 0 marks a sent document; document 5 has no DokMPlatform row at all,
      // so status returns an empty string.
      assertTrue(status(10).startsWith("0"));
      assertEquals("", status(5));

      // After one more diagnostics cycle the counts are unchanged, so sent documents and usage are
      // not sent twice.
      int diagnostics = received("diagnostics").size();
      waitFor(() -> received("diagnostics").size() > diagnostics);
      assertEquals(2, received("receipts").size());
      assertEquals(1, received("usage").size());
   }

   @Test
   void aDatabaseErrorAtTheFirstStartMarkerStopsTheServiceBeforeOlderDocumentsAreSent() throws Exception
   {
      // Dropping ParamSystemowy makes the first-start marker unreadable before document 5 could be
      // considered.
      sql("INSERT INTO Dok (DokId, Data, TypDok, MagId, NrDok, NrKolejny) VALUES (5, now(), 21, 1, 'P 5', 5);"
         + "INSERT INTO DokKasa VALUES (5, 1); INSERT INTO PozDok (DokId, Kolejnosc, TowId, IloscMinus, CenaPoRab, Stawka) VALUES (5, 1, 1, 1, 1, 23);"
         + "DROP TABLE ParamSystemowy;");
      app = Application.start(config(false));
      // await returns the exception that stopped the service, and its message names the missing
      // table.
      assertTrue(app.await().getMessage().contains("paramsystemowy"));
      assertTrue(received("receipts").isEmpty());
   }

   @Test
   void aRejectedPromotionUsageIsSentAgainKeepingTheFirstTimestamp() throws Exception
   {
      // The document uses rule P9, which no shop's promotions contain yet, so its usage is
      // rejected.
      sql("INSERT INTO Dok (DokId, Data, TypDok, MagId, NrDok, NrKolejny) VALUES (10, now(), 21, 1, 'P 7', 7);"
         + "INSERT INTO DokKasa VALUES (10, 1);"
         + "INSERT INTO DokFiskalny (DokId, DataCzasTransakcji) VALUES (10, '20261217101500');"
         + "INSERT INTO PozDok (DokId, Kolejnosc, TowId, IloscMinus, CenaPoRab, Stawka) VALUES (10, 1, 1, 2, 10, 23);"
         + "INSERT INTO RegulaDok VALUES (10, 9, 1, 'P9');");
      app = Application.start(config(false));
      waitFor(() -> status(10).startsWith("1"));
      String first = status(10);
      // A rejected send leaves status 1 followed by a 14-digit timestamp.
      assertTrue(first.matches("1;\\d{14}"), first);
      shopPromotions("M1-1", promotion("P9", "PR", "5900000000011"));
      waitFor(() -> status(10).startsWith("0"));
      // Once P9 is published, the status turns to 0, keeps the first timestamp and appends the new
      // one: 1;T1 becomes 0;T1;T2.
      assertTrue(status(10).matches("0" + first.substring(1) + ";\\d{14}"), status(10));
      // The receipt itself is still sent only once.
      assertEquals(1, received("receipts").size());
   }

   @Test
   void firmwareOfAnotherVersionIsInstalledAndTheSameVersionIsOnlyConfirmed() throws Exception
   {
      // The stub offers this jar as firmware; its fw.Main.getVersion reports the given version.
      Path firmware = data.resolve("firmware/pcmplatform.jar");
      Files.createDirectories(firmware.getParent());
      Files.copy(firmwareJar("same", Application.getVersion()), firmware);
      app = Application.start(config(false));
      // With the same version, the firmware event is only confirmed, no upgrade.tmp is written and
      // the service keeps running.
      waitFor(() -> received("confirmed").stream().anyMatch(e -> e.get("eventId").asText().startsWith("firmware:")));
      Path work = dir.resolve("work");
      assertFalse(Files.exists(work.resolve("upgrade.tmp")));
      int diagnostics = received("diagnostics").size();
      // One more diagnostics cycle shows that the same firmware is not confirmed a second time.
      waitFor(() -> received("diagnostics").size() > diagnostics);
      assertEquals(1, received("confirmed").stream().filter(e -> e.get("eventId").asText().startsWith("firmware:")).count());

      Files.copy(firmwareJar("newer", "1.2.0.0"), firmware, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      // A different version makes the service end normally, with null from await, after copying
      // the jar under work/upgradesklep and writing its path into upgrade.tmp.
      assertNull(app.await());
      Path jar = work.resolve("upgradesklep/pcmplatform.jar");
      assertEquals(jar.toString(), Files.readString(work.resolve("upgrade.tmp")));
      assertArrayEquals(Files.readAllBytes(firmware), Files.readAllBytes(jar));
      assertEquals(2, received("confirmed").stream().filter(e -> e.get("eventId").asText().startsWith("firmware:")).count());
   }

   @Test
   void aChangedShopIsSeenWhenAShopWithoutIdIsListedFirst() throws Exception
   {
      Path file = Path.of(config(false));
      // Sklep0, listed first, has no Mcuid or DefaultRegister line, and FullSyncInterval is raised
      // from 3 to 1000.
      String text = Files.readString(file).replace("FullSyncInterval: 3", "FullSyncInterval: 1000").replace("Shops: Sklep1", "Shops: Sklep0, Sklep1")
         + "Section: Sklep0\nName: Sklep 0\nNumber: 3\nId: 3\nKey: S0\nRegisters: 3/1\nEndSection\n";
      Files.writeString(file, text);
      app = Application.start(file.toString());
      waitFor(() -> received("diagnostics").size() >= 1);
      Path changed = dir.resolve("changed.conf");
      Files.writeString(changed, text.replace("Registers: 2/1", "Registers: 2/1, 2/2"));
      // The changed text, which adds register 2/2 to Sklep2, replaces the config in one atomic
      // move.
      Files.move(changed, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
      waitFor(() -> received("diagnostics").size() >= 2);
      // The report's second shop entry must now list two counters.
      assertEquals(2, received("diagnostics").get(1).at("/shops/1/units/0/counters").size());
   }

   @Test
   void serviceImportBringsRulesOfAllShopsWithPercentProgress() throws Exception
   {
      List<Integer> percents = new ArrayList<>();
      boolean[] released = new boolean[1];
      // Records every progress value and whether release was called; messages are ignored.
      TaskProgress progress = new TaskProgress()
      {
         public void setMessage(String message)
         {
         }

         public void setProgress(ProgressUnit unit, int value)
         {
            percents.add(value);
         }

         public void release()
         {
            released[0] = true;
         }
      };
      // ServiceImport is true here; the client and PlatformMainRun are built directly and run
      // synchronously on the test thread instead of through Application.
      PlatformConfig config = new PlatformConfig(config(true));
      AppLogger logger = LogFactory.createLogger("test", dir.toString(), 1000000, 1, Level.INFO);
      PosApiClient client = new PosApiClient("127.0.0.1", "/api", "test", port, 5000, logger, null);
      PlatformMainRun run = new PlatformMainRun(true, client, config, 1000, 10, false, logger,
         new Application.LogProgress(logger), progress);
      run.run();
      assertNull(run.getLastException());
      // With two shops the recorded steps are 0, 0, 50 and 100.
      assertEquals(List.of(0, 0, 50, 100), percents);
      assertTrue(released[0]);
      assertEquals(List.of("P1:1:1", "P1:2:1", "P2:1:1"), ruleShops());
      // A service import brings in the rules of both shops but sends no confirmations.
      assertTrue(received("confirmed").isEmpty());
   }

   @Test
   void anErrorReplyAbortsTheCycleWithTheStatusSetAndTheNextCycleRuns() throws Exception
   {
      // Without M2-1.json the reply for shop 2 carries error 2, which the service stores in
      // LastErrorMsg while LastUpdate stays empty.
      Path shop2 = data.resolve("shops/M2-1.json");
      String promotions = Files.readString(shop2);
      Files.delete(shop2);
      app = Application.start(config(false));
      waitFor(() -> param("LastErrorMsg").contains("\"error\":2"));
      assertEquals("", param("LastUpdate"));
      // Restoring the file lets a later cycle succeed, clearing the error and setting LastUpdate.
      Files.writeString(shop2, promotions);
      waitFor(() -> param("LastErrorMsg").isEmpty() && !param("LastUpdate").isEmpty());
      assertTrue(ruleShops().contains("P1:2:1"));
   }

   // ---- helpers

   private String config(boolean serviceImport) throws IOException
   {
      // Port, ServiceImport and WorkDir change from test to test; the database section is appended
      // from db.conf, so one file configures both.
      Path file = dir.resolve("pcmplatform.conf");
      Files.writeString(file, "Section: MPlatform\nHost: 127.0.0.1\nPort: " + port + "\nPath: /api\nKey: test\nIntervalMs: 500\n"
         + "FullSyncInterval: 3\nMultiShop: true\nPcmpId: PCMP-1\nSystemCode: 50\nServiceImport: " + serviceImport + "\nWorkDir: " + dir.resolve("work") + "\n"
         + "Shops: Sklep1, Sklep2\nEndSection\n"
         + "Section: Sklep1\nName: Sklep 1\nNumber: 1\nId: 1\nKey: S1\nMcuid: M1\nDefaultRegister: 1\nRegisters: 1/1\nEndSection\n"
         + "Section: Sklep2\nName: Sklep 2\nNumber: 2\nId: 2\nKey: S2\nMcuid: M2\nDefaultRegister: 1\nRegisters: 2/1\nEndSection\n"
         + Files.readString(Path.of(dbConf())));
      // The work directory has to exist before the service starts.
      Files.createDirectories(dir.resolve("work"));
      return file.toString();
   }

   private static String dbConf()
   {
      // The db.conf system property, when set, overrides the classpath resource.
      return System.getProperty("db.conf", PlatformServiceTest.class.getResource("/db.conf").getPath());
   }

   private static DbConnection open()
   {
      return DbConnection.open(ConfigLoader.load(dbConf()), "Database");
   }

   private static void sql(String script) throws Exception
   {
      DbConnection con = open();
      // The whole script runs in one execute call and is committed before the connection is
      // closed.
      try (Statement st = con.getConnection().createStatement())
      {
         st.execute(script);
         con.commit();
      }
      finally
      {
         con.close();
      }
   }

   private static List<DataNode> rows(String query)
   {
      DbConnection con = open();
      try
      {
         List<DataNode> rows = new ArrayList<>();
         // All rows are copied out and the cursor is closed before the connection is closed in
         // finally.
         var cursor = DbQuery.query(con, query, DbQuery.newParams(), null, false);
         while (cursor.next())
         {
            rows.add(cursor.current());
         }
         cursor.close();
         return rows;
      }
      finally
      {
         con.close();
      }
   }

   /** "promotion:shop:active" for each rule-per-shop row. */
   private static List<String> ruleShops()
   {
      List<String> result = new ArrayList<>();
      for (DataNode row : rows("SELECT R.Identyfikator, S.SklepId, S.Aktywna FROM RegulaSklep S JOIN Regula R ON (R.RegulaId = S.RegulaId) ORDER BY 1, 2"))
      {
         result.add(row.getString("Identyfikator") + ":" + row.getInt("SklepId") + ":" + row.getInt("Aktywna"));
      }
      return result;
   }

   private static String status(int docId)
   {
      List<DataNode> rows = rows("SELECT StatusWysylki FROM DokMPlatform WHERE DokId = " + docId);
      return rows.isEmpty() ? "" : rows.get(0).getString("StatusWysylki");
   }

   private static String param(String key)
   {
      // Reads one MPlatform key from ParamSystemowy; gives an empty string when the key is absent.
      List<DataNode> rows = rows("SELECT Wartosc FROM ParamSystemowy WHERE Modul = 'MPlatform' AND Klucz = '" + key + "'");
      return rows.isEmpty() ? "" : rows.get(0).getString("Wartosc");
   }

   private List<JsonNode> received(String kind)
   {
      List<JsonNode> result = new ArrayList<>();
      try
      {
         // Each line of received/<kind>.jsonl is parsed as one JSON document; a missing file
         // yields an empty list.
         Path file = data.resolve("received/" + kind + ".jsonl");
         if (Files.exists(file))
         {
            for (String line : Files.readAllLines(file))
            {
               result.add(JSON.readTree(line));
            }
         }
      }
      catch (IOException e)
      {
         // Rethrown unchecked so that received can be called inside BooleanSupplier lambdas.
         throw new RuntimeException(e);
      }
      return result;
   }

   private static String promotion(String id, String type, String... eans)
   {
      StringBuilder list = new StringBuilder();
      for (String ean : eans)
      {
         // Each EAN becomes a discounted entry, and entries after the first are preceded by a
         // comma.
         list.append(list.length() > 0 ? "," : "").append("{\"isDiscounted\":true,\"ean\":\"").append(ean)
            .append("\",\"amountForDiscount\":\"1\",\"discount\":\"10.00\"}");
      }
      // positionDescription and promotionName both start as Promocja followed by the id.
      return "{\"promotionId\":\"" + id + "\",\"rowId\":1,\"type\":\"" + type + "\",\"status\":\"active\",\"positionDescription\":\"Promocja " + id
         + "\",\"advertisement\":\"\",\"dateFrom\":\"1765929600\",\"dateTo\":\"1767139200\",\"limit\":0,\"promotionName\":\"Promocja " + id
         + "\",\"eans\":[" + list + "]}";
   }

   private void shopPromotions(String radId, String... promotions) throws IOException
   {
      // Overwrites the whole file, with the promotions joined into one JSON array.
      Files.writeString(data.resolve("shops/" + radId + ".json"), "{\"description\":\"Promocje sklepu " + radId + "\",\"promotions\":["
         + String.join(",", promotions) + "]}");
   }

   private Path firmwareJar(String name, String version) throws IOException
   {
      // Builds a jar in dir with main class fw.Main, whose getVersion returns the given version.
      return TestJars.build(dir, name, "fw.Main", Map.of("fw.Main", "package fw; public class Main { public static String getVersion() { return \""
         + version + "\"; } }"));
   }

   private static void waitFor(BooleanSupplier condition) throws InterruptedException
   {
      // Polls every 100 ms for up to 30 seconds, then fails with timed out.
      long end = System.currentTimeMillis() + 30000;
      while (!condition.getAsBoolean())
      {
         assertTrue(System.currentTimeMillis() < end, "timed out");
         Thread.sleep(100);
      }
   }
}
