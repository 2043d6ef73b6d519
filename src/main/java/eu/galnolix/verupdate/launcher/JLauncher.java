/*
 * Reads a config file that names a number of tasks, each with a class, a method, typed arguments
 * and a classpath, then runs the tasks in order by reflection. The constructor does all the work.
 * Its first loop parses every task section into parallel arrays, so a bad argument entry or URL in
 * any task aborts before any task runs. The second loop runs each task in one of two ways. Usually
 * it loads the class through a new ClassPathLoader over jar: URLs and invokes a static method.
 * When the class is empty and the method is "jar", it runs the main class named in the first
 * classpath jar's manifest instead.
 */
package eu.galnolix.verupdate.launcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheckException;
import unnamed.ConfigException;
import unnamed.ConfigLoader;
import unnamed.ConfigStore;

public class JLauncher {
  
  
  
  /**
   * Metoda do wkompilowania, który wersję zwraca
   * @return java.lang.String
   */
  public static String getVersion () {
		return "7.5.61.206";
	}

  /**
   * Metoda do wkompilowania, który z jaką datą powstał plik
   * @return java.lang.String
   */
  public static String getBuildDate () {
		return "20190701";
	}
  /**
   * @param args the command line arguments
   */
  public static void main (String[] args) throws DynaVerCheckException, 
    ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
    InvocationTargetException, ConfigException {
    
    
    // With no arguments the launcher returns without doing anything or printing a message.
    if (args.length == 0) {
      return;
    }
    
    new JLauncher (args[0]);
  }
  
  
  
  public JLauncher (String PathConfig) throws DynaVerCheckException, 
    ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
    InvocationTargetException, ConfigException {
    
    ConfigStore conf = ConfigLoader.load(PathConfig);
    
    // With the default of 1, only the section Task0 is read.
    int TN = conf.readIntOrDefault ("Tasks", "TaskNum", 1);
    
    // Parallel arrays indexed by task number: the first loop fills them and the second loop
    // consumes them.
    String[] TTestName = new String[TN];
    String[] TMethodName = new String[TN];
    TaskArgument[][] TArgs = new TaskArgument[TN][];
    String[][] TCP = new String[TN][];
    URL[][] TURL = new URL[TN][];
    
    for (int i = 0; i < TN; i++) {
      
      String SectionName = "Task" + i;
      TTestName[i] = conf.readString (SectionName, "Class").trim();
      TMethodName[i] = conf.readString (SectionName, "Method").trim();
      
      int ln = conf.readIntOrDefault (SectionName, "ArgsNum", 1);
      TArgs[i] = new TaskArgument[ln];
      
      for (int j = 0; j < ln; j++) {
        
        // Each ArgJ entry is a string array whose first element is a class name and whose
        // remaining elements form the value.
        String[] s = conf.readStringArray (SectionName, "Arg" + Integer.toString(j));
        // An entry with fewer than two elements is a config error, so no task starts.
        if (s.length >= 2) {
          // The type is resolved with the launcher's own loader, not the task classpath, so
          // argument types must be visible to the launcher.
          Class TArgs_Class = Class.forName (s[0]);
          Object TArgs_Value = null;
          
          // For example, ["java.lang.String","x"] gives the value "x", and
          // ["[Ljava.lang.String;","a","b"] gives String[]{"a","b"}.
          if (s.length == 2) {
            TArgs_Value = s[1];
          }else {
            
            String[] vals = new String[s.length - 1];
            for(int k = 1; k < s.length; k++) {
              vals[k - 1] = s[k];
            }
            TArgs_Value = vals;
          }
          
          TArgs[i][j] = new TaskArgument (TArgs_Class, TArgs_Value);
        } else {
          throw new ConfigException("Niepoprawny parametr \"" + SectionName + "/Arg" + j + "\"");
        }
      }
      
      // ładujemy classpath
      TCP[i] = conf.readStringArray(SectionName, "Classpath");
      TURL[i] = new URL[TCP[i].length];

      for(int k = 0; k < TCP[i].length; k++) {
        String path =  TCP[i][k];
        // Plain paths get a file: prefix, for example lib/a.jar becomes file:lib/a.jar and then
        // jar:file:lib/a.jar!/.
        if(!path.startsWith("file:")) {
          path = "file:" + path;
        }
        try{
          URL srcUrl = new URL(path);
          URL jarUrl = new URL(srcUrl, "jar:" + srcUrl + "!/");
          TURL[i][k] = jarUrl;
        }catch(MalformedURLException ex) {
          throw new DynaVerCheckException("Niewłaściwa specyfikacja url: " + path, ex);
        }
      }
    }
    
    for (int i = 0; i < TN; i++) {
      // Jeśli nie podano klasy, a metodą jest "jar", uruchamiamy metodę main
      // z pierwszego pliku jar z classpath
      if(TTestName[i].length() ==0 && TMethodName[i].equalsIgnoreCase("jar")){
          Object[] CArgs = new Object[TArgs[i].length];

          for (int j = 0; j < TArgs[i].length; j++) {
            CArgs[j] = TArgs[i][j].getValue();
          }
          runJar(TCP[i][0], CArgs);
      } else {
        Class CheckerClass = null;
        // Each task gets a new loader, so pl.com.galnolix classes are not shared between tasks.
        URLClassLoader cl = newClassLoader(TURL[i]);

        try {
          // Through ClassPathLoader, pl.com.galnolix classes come only from this task's jars,
          // while other classes go to the parent first.
          CheckerClass = cl.loadClass (TTestName[i]);
        } catch (ClassNotFoundException cnfe) { 
          for(int j = 0; j < TCP[i].length; j++) {
            System.out.println(TCP[i][j]);
          }

          System.out.println(TTestName[i]);
          cnfe.printStackTrace();
          System.out.println(cnfe.getMessage());
          throw cnfe;
        } catch(IllegalArgumentException iae) {
          for(int j = 0; j < TCP[i].length; j++) {
            System.out.println(TCP[i][j]);
          }

          System.out.println(TTestName[i]);
          iae.printStackTrace();
          System.out.println(iae.getMessage());
          throw iae;
        }

        // Parameter types are the declared argument classes, so the target method must declare
        // exactly these types for getMethod to find it.
        Class[] m_Param = new Class[TArgs[i].length];

        for (int j = 0; j < TArgs[i].length; j++) {
          m_Param[j] = TArgs[i][j].getType();
        }

        Method m = null;

        try {

          // getMethod sees only public methods, inherited ones included.
          m = CheckerClass.getMethod(TMethodName[i], m_Param);

        } catch (NoSuchMethodException ex) {
          for(int j = 0; j < TCP[i].length; j++) {
            System.out.println(TCP[i][j]);
          } 
          System.out.println(TTestName[i]);
          System.out.println(TMethodName[i]);

          // On a miss, the names of all public methods are printed so the config can be matched
          // against them.
          Method[] ms = CheckerClass.getMethods();

          System.out.println("MethodsAvailable");

          for (int j = 0; j < ms.length; j++) {
            System.out.println(ms[j].getName());
          }
          ex.printStackTrace();
          throw ex;
        }

        Object[] CArgs = new Object[TArgs[i].length];

        for (int j = 0; j < TArgs[i].length; j++) {
          CArgs[j] = TArgs[i][j].getValue();
        }

        // The null target requires a static method. A return value that is not a Boolean fails the
        // cast with ClassCastException.
        Boolean Res = (Boolean)m.invoke(null, CArgs);

      	}
    }
  }
/**
 * Uruchomienie pliku jar przekazanego jako 1 parametr. Z manifestu pliku jar
 * pobierana jest nazwa klasy do uruchomienia oraz jej classpath, po czym
 * wywoływana jest statyczna metoda main tej klasy z argumentami przekazanymi
 * w drugim parametrze
 * 
 * @param path ścieżka do pliku jar
 * @param args argumenty metody main
 */
  private void runJar(String path, Object[] args){
    // Every Throwable, checked ones included, leaves through rethrow, so runJar needs no throws
    // clause.
    try {
      URL srcUrl; 
      URL jarUrl;
      if(!path.startsWith("file:")) {
        path = "file:" + path;
      }
        
      try{
        srcUrl = new URL(path);
        jarUrl = srcUrl;
      }catch(MalformedURLException ex) {
        throw ex;
      }
      JarManifest man = new JarManifest(jarUrl);

      Method m = null;
      try {
        String name = man.getMainClass();
        String cp = man.getClassPath();

        // Class-Path is split on single spaces, so two spaces in a row produce an empty entry that
        // becomes just "file:".
        String[] pcp = cp.split("[ ]");

        // Slot 0 holds the jar itself, followed by the Class-Path entries, so "a.jar b.jar" gives
        // three URLs.
        URL[] urls = new URL[pcp.length + 1];
        urls[0] = srcUrl;
        for(int i = 0; i < pcp.length; i++) {
          if(!pcp[i].startsWith("file:")) {
            pcp[i] = "file:" + pcp[i];
          }
          URL url = new URL(pcp[i]);
          urls[i + 1] = url;
        }

        ClassPathLoader cl = new ClassPathLoader(urls);
        Class cls = cl.loadClass(name);
        
        Class[] clsArgs = new Class[args.length];
        for(int i = 0; i < args.length; i++) {
          // Parameter types are the runtime classes of the arguments: one String[] argument looks
          // up main(String[]). A null argument throws NullPointerException here.
          clsArgs[i] = args[i].getClass();
        }

        m = cls.getMethod("main", clsArgs);
      }catch (Throwable ex){
        // Zgłaszamy wyjątek z komunikatem,że nie udało się załadować klasy
        ex.printStackTrace();
        // The failure is wrapped with its original message, and the outer catch rethrows the
        // wrapper.
        throw new Exception(ex.getMessage(), ex);
      }

      m.invoke(null, args);
    } catch (Throwable t) {
      // rethrow never returns normally; the throw keyword only satisfies the compiler.
      throw rethrow(t);
    }
  }
  
  /**
   * A new loader is created on every call, so loaded classes are not shared between callers.
   */
  private static URLClassLoader newClassLoader (URL[] CP) {
    
    return new ClassPathLoader(CP);
  }

  // Przekazuje wyjątek dalej bez deklarowania go w sygnaturze metody
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so the original Throwable is thrown unchanged.
    throw (T) thrown;
  }
	
}
