package eu.galnolix.verupdate.dynavercheck;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * Reads the version compiled into a program jar: the jar's Main-Class has a static getVersion()
 * returning the version as dot-separated numbers, e.g. "7.5.61.206".
 */
public class DynaVerCheck {

  /**
   * @param source skąd czytać wersję; obsługiwany jest tylko "file"
   * @param path ścieżka do pliku jar
   * @return kolejne liczby wersji
   */
  public static int[] readVersion (String source, String path) throws VersionCheckException {
    if (!"file".equals(source)) {
      throw new VersionCheckException("Nieobsługiwane źródło wersji: " + source);
    }
    try {
      String mainClass;
      try (JarFile jar = new JarFile(path)) {
        mainClass = jar.getManifest().getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
      }
      // The jar's classes go first, so a running program reads the new file, not itself.
      try (URLClassLoader cl = new URLClassLoader(new URL[] {new File(path).toURI().toURL()},
          ClassLoader.getPlatformClassLoader())) {
        Class cls = Class.forName(mainClass, true, cl);
        String[] parts = ((String)cls.getMethod("getVersion").invoke(null)).trim().split("\\.");
        int[] res = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
          res[i] = Integer.parseInt(parts[i]);
        }
        return res;
      }
    } catch (Exception ex) {
      throw new VersionCheckException("Nie można odczytać wersji z pliku " + path, ex);
    }
  }
}
