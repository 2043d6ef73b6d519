/*
 * Binds a ConfigStore to one section name so that callers who know only keys can read and write
 * settings. Each ConfigReader method passes the stored section as the first argument to the store
 * method of the same name and returns its result unchanged. The reader keeps no values of its own,
 * so every read sees the store's current state and every write goes straight to the store.
 */
package unnamed;

import java.awt.Color;

/**
 * One section of a ConfigStore, addressed by key only.
 */
class ConfigSectionReader implements ConfigReader
{
  private final ConfigStore store;
  /**
   * Fixed at construction; every key given to the methods below is looked up only within this
   * section of the store.
   */
  private final String section;
  
  ConfigSectionReader(ConfigStore store, String section)
  {
    this.store = store;
    this.section = section;
  }
  
  @Override
  public void writeString(String key, String value) throws ConfigException
  {
    this.store.writeString(this.section, key, value);
  }
  
  @Override
  public String readString(String key) throws ConfigException
  {
    return this.store.readString(this.section, key);
  }
  
  @Override
  public String readStringOrDefault(String key, String defaultValue)
  {
    return this.store.readStringOrDefault(this.section, key, defaultValue);
  }
  
  @Override
  public String[] readStringArrayOrDefault(String key, String[] defaultValue)
  {
    return this.store.readStringArrayOrDefault(this.section, key, defaultValue);
  }
  
  @Override
  public boolean readBooleanOrDefault(String key, boolean defaultValue)
  {
    return this.store.readBooleanOrDefault(this.section, key, defaultValue);
  }
  
  @Override
  public void writeInt(String key, int value) throws ConfigException
  {
    this.store.writeInt(this.section, key, value);
  }
  
  @Override
  public int readInt(String key) throws ConfigException
  {
    return this.store.readInt(this.section, key);
  }
  
  @Override
  public int readIntOrDefault(String key, int defaultValue)
  {
    return this.store.readIntOrDefault(this.section, key, defaultValue);
  }
  
  @Override
  public byte[] readBytesOrDefault(String key, byte[] defaultValue)
  {
    return this.store.readBytesOrDefault(this.section, key, defaultValue);
  }
  
  @Override
  public Color readColorOrDefault(String key, Color defaultValue)
  {
    return this.store.readColorOrDefault(this.section, key, defaultValue);
  }
}
