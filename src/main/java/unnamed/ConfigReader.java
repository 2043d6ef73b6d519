/*
 * Key-only access to configuration values: typed reads of strings, string arrays, booleans, ints,
 * bytes and colors, plus string and int writes. ConfigStore.open returns one bound to a single
 * section. The plain reads and writes declare ConfigException, while the OrDefault forms take a
 * fallback value instead.
 */
package unnamed;

import java.awt.Color;

public abstract interface ConfigReader
{
  public abstract void writeString(String key, String value)
    throws ConfigException;
  
  public abstract String readString(String key)
    throws ConfigException;
  
  public abstract String readStringOrDefault(String key, String defaultValue);

  public abstract String[] readStringArrayOrDefault(String key, String[] defaultValue);
  
  public abstract boolean readBooleanOrDefault(String key, boolean defaultValue);
  
  public abstract void writeInt(String key, int value)
    throws ConfigException;
  
  public abstract int readInt(String key)
    throws ConfigException;
  
  public abstract int readIntOrDefault(String key, int defaultValue);
  
  public abstract byte[] readBytesOrDefault(String key, byte[] defaultValue);
  
  public abstract Color readColorOrDefault(String key, Color defaultValue);
}
