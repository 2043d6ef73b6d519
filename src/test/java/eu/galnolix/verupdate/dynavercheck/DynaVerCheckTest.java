/*
 * Builds a jar holding a class with the launcher's name that answers a different version. The test
 * checks that readVersion reports the jar's version, split into four integers, and that a missing
 * jar raises VersionCheckException.
 */
package eu.galnolix.verupdate.dynavercheck;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.galnolix.TestJars;

class DynaVerCheckTest {

  @TempDir
  Path dir;

  @Test
  void readsVersionOfTheJarNotOfTheRunningClass () throws Exception {
    // Same class name as the launcher on the test classpath, which answers 7.5.61.206.
    Path jar = TestJars.build(dir, "new", "eu.galnolix.verupdate.launcher.JLauncher",
        Map.of("eu.galnolix.verupdate.launcher.JLauncher", "package eu.galnolix.verupdate.launcher;"
            + " public class JLauncher { public static String getVersion() { return \"8.0.12.301\"; } }"));

    assertArrayEquals(new int[] {8, 0, 12, 301}, DynaVerCheck.readVersion("file", jar.toString()));
    // brak.jar is never created in the temporary directory.
    assertThrows(VersionCheckException.class,
        () -> DynaVerCheck.readVersion("file", dir.resolve("brak.jar").toString()));
  }
}
