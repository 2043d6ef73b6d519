/*
 * Builds two jars once. Mark.write appends "static" to a file and returns true, and demo.App's
 * main appends "jar " plus its second argument to the file named by its first. The tests write
 * launcher configs made of a Tasks section and TaskN sections, then check that tasks run in order,
 * that a broken task stops the launcher in its constructor before any task runs, and that
 * ClassPathLoader hands back the class it already loaded.
 */
package eu.galnolix.verupdate.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.galnolix.TestJars;
import unnamed.ConfigException;

class JLauncherTest {

  @TempDir
  static Path dir;
  /**
   * Both jars are static because all tests share them and the static temporary directory.
   */
  static Path markJar;
  static Path appJar;

  @BeforeAll
  static void jars () throws Exception {
    // The two %s slots take a path expression and a text expression. CREATE with APPEND makes each
    // call add to the file.
    String append = "java.nio.file.Files.writeString(java.nio.file.Path.of(%s), %s,"
        + " java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);";
    markJar = TestJars.build(dir, "mark", null, Map.of("pl.com.galnolix.demo.Mark",
        "package pl.com.galnolix.demo; public class Mark { public static boolean write(String out)"
        + " throws Exception { " + String.format(append, "out", "\"static\\n\"") + " return true; } }"));
    appJar = TestJars.build(dir, "app", "demo.App", Map.of("demo.App",
        "package demo; public class App { public static void main(String[] a) throws Exception { "
        + String.format(append, "a[0]", "\"jar \" + a[1] + \"\\n\"") + " } }"));
  }

  static String task (int n, String cls, String method, String arg, Path jar) {
    // The Method line is left out when method is null. Arg0 holds a type name, then the values
    // after commas.
    return "Section: Task" + n + "\n\tClass: " + cls + "\n" + (method == null ? "" : "\tMethod: " + method + "\n")
        + "\tArg0: " + arg + "\n\tClasspath: " + jar + "\nEndSection\n\n";
  }

  @Test
  void runsStaticMethodThenJarMain () throws Exception {
    Path out = dir.resolve("out1.txt");
    Path conf = dir.resolve("launcher.conf");
    // Task0 calls the static String method; Task1 has an empty Class and the method jar, so it
    // runs appJar's Main-Class with a String array of out and drugi.
    Files.writeString(conf, "Section: Tasks\n\tTaskNum: 2\nEndSection\n\n"
        + task(0, "pl.com.galnolix.demo.Mark", "write", "java.lang.String, " + out, markJar)
        + task(1, "", "jar", "[Ljava.lang.String;, " + out + ", drugi", appJar));

    JLauncher.main(new String[] {conf.toString()});

    // The order of the two lines shows Task0 ran before Task1.
    assertEquals("static\njar drugi\n", Files.readString(out));
  }

  @Test
  void missingKeyOrArgumentValueStopsBeforeAnyTask () throws Exception {
    Path out = dir.resolve("out2.txt");
    Path conf = dir.resolve("broken.conf");
    // One broken Task1 has no Method line; the other has an empty Arg0.
    for (String broken : new String[] {task(1, "", null, "[Ljava.lang.String;, " + out + ", drugi", appJar),
        task(1, "pl.com.galnolix.demo.Mark", "write", "", markJar)}) {
      Files.writeString(conf, "Section: Tasks\n\tTaskNum: 2\nEndSection\n\n"
          + task(0, "pl.com.galnolix.demo.Mark", "write", "java.lang.String, " + out, markJar) + broken);

      assertThrows(ConfigException.class, () -> new JLauncher(conf.toString()));
      // Because Task0 would have written this file, its absence shows no task ran. out2 is
      // separate from out1 since the directory is shared.
      assertFalse(Files.exists(out));
    }
  }

  @Test
  void loaderGivesLoadedClassAgain () throws Exception {
    ClassPathLoader cl = new ClassPathLoader(new URL[] {markJar.toUri().toURL()});
    Class<?> mark = cl.loadClass("pl.com.galnolix.demo.Mark");

    assertSame(mark, cl.loadClass("pl.com.galnolix.demo.Mark"));
  }
}
