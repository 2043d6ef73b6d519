package eu.galnolix.verupdate.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;

/**
 * Main-Class and Class-Path of a jar, read from its manifest.
 */
class JarManifest {
  private final Attributes attrs;

  JarManifest (URL jarUrl) throws IOException {
    try (InputStream in = jarUrl.openStream(); JarInputStream jar = new JarInputStream(in)) {
      attrs = jar.getManifest().getMainAttributes();
    }
  }

  String getMainClass () {
    return attrs.getValue(Attributes.Name.MAIN_CLASS);
  }

  /**
   * An empty string when the manifest has no Class-Path.
   */
  String getClassPath () {
    String cp = attrs.getValue(Attributes.Name.CLASS_PATH);
    return cp != null ? cp : "";
  }
}
