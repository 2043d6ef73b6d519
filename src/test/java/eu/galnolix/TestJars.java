/*
 * Writes each source to a file under name-src, compiles all of them with the system Java compiler
 * into name-cls, and packs every class file found there into name.jar. The jar's manifest has the
 * version attribute and an optional Main-Class.
 */
package eu.galnolix;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

/**
 * Test helper: compiles small sources and packs them into a jar.
 */
public class TestJars {

  /**
   * @param sources class name to source text
   * @param mainClass Main-Class of the manifest, or null for none
   */
  public static Path build (Path dir, String name, String mainClass, Map<String, String> sources)
      throws IOException {
    Path src = dir.resolve(name + "-src");
    Path cls = dir.resolve(name + "-cls");
    List<String> args = new ArrayList<>(List.of("-d", cls.toString()));
    for (Map.Entry<String, String> e : sources.entrySet()) {
      // A class name maps to its path, for example demo.App becomes demo/App.java.
      Path f = src.resolve(e.getKey().replace('.', '/') + ".java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, e.getValue());
      args.add(f.toString());
    }
    // Passing null streams sends compiler output to the standard streams; a nonzero result means
    // compilation errors.
    if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
      throw new IOException("compilation failed");
    }
    Manifest man = new Manifest();
    // Without Manifest-Version the main attributes, Main-Class included, are not written.
    man.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    if (mainClass != null) {
      man.getMainAttributes().put(Attributes.Name.MAIN_CLASS, mainClass);
    }
    Path jar = dir.resolve(name + ".jar");
    try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jo = new JarOutputStream(out, man);
        Stream<Path> files = Files.walk(cls)) {
      for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // Entry names are relative to the class directory and use "/", so demo\App.class on
        // Windows becomes demo/App.class. Only regular files are added, with no directory entries.
        jo.putNextEntry(new JarEntry(cls.relativize(p).toString().replace('\\', '/')));
        jo.write(Files.readAllBytes(p));
        jo.closeEntry();
      }
    }
    return jar;
  }
}
