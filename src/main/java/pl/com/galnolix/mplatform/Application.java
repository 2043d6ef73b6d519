/*
 * Reads the MPlatform section of a config file, builds a logger, an API client and the sync loop,
 * and runs that loop on its own thread. start creates the static instance and starts the thread.
 * await joins the thread and returns the loop's last error, which main turns into exit code 1.
 * Lifecycle.shutdown asks the loop to stop, which ends await. LogProgress sends loop progress to
 * the log, and also service-import progress when ServiceImport is set.
 */
package pl.com.galnolix.mplatform;

import java.io.File;
import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.AppVersion;
import unnamed.AppVersionFactory;
import unnamed.ConfigStore;
import unnamed.LogFactory;
import unnamed.PosApiClient;
import unnamed.ProgressListener;
import unnamed.ProgressUnit;
import unnamed.TaskProgress;
import unnamed.TlsConfig;

/**
 * Program pcmplatform: serwis sklepu M/platform. Uruchomienie:
 * java pl.com.galnolix.mplatform.Application plik.conf
 */
public class Application
{
   private static final String VERSION = "1.0.0.1";

   /**
    * Set only by start, so instance() returns null before start is called.
    */
   private static Application instance;

   private final Settings settings;
   private final Lifecycle lifecycle = new Lifecycle();
   private final PlatformMainRun mainRun;
   private final Thread thread;

   /** Wersja wkompilowana w program; czyta ja DynaVerCheck z pliku jar. */
   public static String getVersion()
   {
      return VERSION;
   }

   public static AppVersion currentVersion()
   {
      String[] parts = VERSION.split("\\.");
      return AppVersionFactory.create(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
   }

   public static Application instance()
   {
      return instance;
   }

   public Settings getSettings()
   {
      return settings;
   }

   public Lifecycle getLifecycle()
   {
      return lifecycle;
   }

   private Application(String configPath) throws Exception
   {
      PlatformConfig config = new PlatformConfig(configPath);
      ConfigStore store = config.getStore();
      String s = PlatformConfig.SECTION;
      String workDir = store.readStringOrDefault(s, "WorkDir", ".");
      // Ensures WorkDir ends with the separator; e.g. the default "." becomes "./" on Unix.
      if (!workDir.endsWith(File.separator))
      {
         workDir += File.separator;
      }
      settings = new Settings(workDir);
      // LogLevel must be a java.util.logging level name such as INFO or FINE; Level.parse throws
      // IllegalArgumentException on other text and construction fails.
      AppLogger logger = LogFactory.createLogger("pcmplatform", workDir, 1000000, 5, Level.parse(store.readStringOrDefault(s, "LogLevel", "INFO")));
      // Host and Port are read without a default; Path and Key fall back to empty, the timeout to
      // 10000 and TLS to off.
      PosApiClient client = new PosApiClient(store.readString(s, "Host"), store.readStringOrDefault(s, "Path", ""),
         store.readStringOrDefault(s, "Key", ""), store.readInt(s, "Port"), store.readIntOrDefault(s, "Timeout", 10000), logger,
         new TlsConfig(store.readBooleanOrDefault(s, "Tls", false)));
      LogProgress progress = new LogProgress(logger);
      boolean serviceImport = store.readBooleanOrDefault(s, "ServiceImport", false);
      // One LogProgress serves as the loop's progress and, only when ServiceImport is true, also
      // as the import's progress; otherwise that argument is null.
      mainRun = new PlatformMainRun(serviceImport, client, config, store.readIntOrDefault(s, "IntervalMs", 10000),
         store.readIntOrDefault(s, "FullSyncInterval", 10), store.readBooleanOrDefault(s, "Overwrite", false), logger, progress,
         serviceImport ? progress : null);
      // The thread is created here but not started; start runs it.
      thread = new Thread(mainRun, "pcmplatform");
   }

   /**
    * Tworzy program z pliku konfiguracji i uruchamia petle w osobnym watku.
    */
   public static Application start(String configPath) throws Exception
   {
      // instance is assigned before the thread starts, so the loop thread sees it through
      // instance().
      instance = new Application(configPath);
      instance.thread.start();
      return instance;
   }

   /** Czeka na koniec petli; zwraca blad, ktory ja przerwal (przy imporcie serwisowym takze jego blad), lub null. */
   public Exception await() throws InterruptedException
   {
      thread.join();
      return mainRun.getLastException();
   }

   public static void main(String[] args) throws Exception
   {
      // args[0] is the config path; with no argument this throws ArrayIndexOutOfBoundsException.
      Exception error = start(args[0]).await();
      if (error != null)
      {
         System.err.println(error.getMessage());
         // Only an error reported by the loop gives exit code 1; a normal stop simply returns from
         // main.
         System.exit(1);
      }
   }

   public static class Settings
   {
      private final String workDir;

      Settings(String workDir)
      {
         this.workDir = workDir;
      }

      public String getWorkDir()
      {
         return workDir;
      }
   }

   /**
    * Non-static so that shutdown reaches the enclosing instance's mainRun.
    */
   public class Lifecycle
   {
      /** Zatrzymuje petle; main konczy sie, gdy watek petli sie zakonczy. */
      public void shutdown()
      {
         mainRun.requestStop();
      }
   }

   /**
    * Postep petli i importu serwisowego zapisywany do logu.
    */
   static class LogProgress implements ProgressListener, TaskProgress
   {
      private final AppLogger logger;

      LogProgress(AppLogger logger)
      {
         this.logger = logger;
      }

      public void setTitle(String title)
      {
         log(title);
      }

      public void setText(String text)
      {
         log(text);
      }

      public void log(String text)
      {
         log(text, Level.FINE);
      }

      public void log(String text, Level level)
      {
         // Empty texts are dropped; a null text would throw NullPointerException here.
         if (text.length() > 0)
         {
            logger.log(level, text);
         }
      }

      /**
       * setTotal and nextStep are deliberately empty; every other progress call is logged.
       */
      public void setTotal(int total)
      {
      }

      public void setCounts(int receipts, int invoices)
      {
         log("Wysłano paragonów: " + receipts + ", faktur VAT: " + invoices);
      }

      public void setRuleUsageCount(int count)
      {
         log("Wysłano użycie reguł: " + count);
      }

      public void nextStep()
      {
      }

      public void markDisconnected()
      {
         log("Brak połączenia z serwisem M/platform", Level.WARNING);
      }

      public void setMessage(String message)
      {
         log(message, Level.INFO);
      }

      public void setProgress(ProgressUnit unit, int value)
      {
         log("Postęp: " + value + "%", Level.INFO);
      }

      public void release()
      {
         log("Zakończono", Level.INFO);
      }
   }
}
