package unnamed;

/**
 * Opens configuration stores kept in "Section: ... / EndSection" text files.
 */
public class ConfigLoader
{
  public static ConfigStore load(String path)
  {
    return new FileConfig(path);
  }
  
  /**
   * The store also reads a directory from section/entry (see FileConfig).
   */
  public static ConfigStore load(String path, String section, String entry)
  {
    return new FileConfig(path, section, entry);
  }
  
  public static ConfigReader getReader(ConfigStore store, String section)
  {
    return ConfigStore.open(store, section);
  }
}
