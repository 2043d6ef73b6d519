package eu.galnolix.verupdate.launcher;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * For pl.com.galnolix classes this loader's own URLs take precedence over the parent. All other
 * classes use normal parent-first delegation.
 */
class ClassPathLoader extends URLClassLoader {

  public ClassPathLoader(URL[] urls) {
    super(urls);
  }

  @Override
  protected synchronized Class<?> loadClass(String className, boolean resolve)
      throws ClassNotFoundException {
    Class<?> cls = null;
    // Klasy z pakietu pl.com.galnolix ładujemy wyłącznie z własnych URL-i,
    // z pominięciem classloadera nadrzędnego
    if(className.startsWith("pl.com.galnolix")){
        cls = findLoadedClass(className);
        if(cls == null) {
          cls = findClass(className);
        }
        if(resolve) {
          resolveClass(cls);
        }
    } else {
      cls = super.loadClass(className, resolve);
    }
    return cls;
  }
}
