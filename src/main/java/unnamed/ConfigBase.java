/*
 * Layers typed ConfigStore reads and writes over two string operations, readValue and writeValue,
 * which a subclass supplies. Each typed write turns its value into text and calls writeValue; each
 * typed read calls readValue and parses the result. The OrDefault variants catch the
 * ConfigException from a failed read, plus the parse error where the type has one, and return the
 * given default instead.
 */
package unnamed;

import java.awt.Color;
import java.util.Base64;

/**
 * Typed reads and writes over plain string values. Subclasses only store and fetch the strings.
 * Booleans are "true"/"false" (or "1"), arrays are comma lists, bytes are Base64 and colours are
 * "#RRGGBB".
 */
abstract class ConfigBase implements ConfigStore
{
  protected abstract String readValue(String section, String key)
    throws ConfigException;
  
  protected abstract void writeValue(String section, String key, String value)
    throws ConfigException;
  
  /**
   * Each write is saved at once.
   */
  boolean isAutoSave()
  {
    return true;
  }
  
  @Override
  public void writeString(String section, String key, String value)
    throws ConfigException
  {
    writeValue(section, key, value);
  }
  
  @Override
  public String readString(String section, String key)
    throws ConfigException
  {
    return readValue(section, key);
  }
  
  @Override
  public String readStringOrDefault(String section, String key, String defaultValue)
  {
    try {
      return readValue(section, key);
    } catch (ConfigException e) {
      return defaultValue;
    }
  }
  
  /**
   * Elements are separated by ',' and trimmed; an empty value gives an empty array.
   */
  @Override
  public String[] readStringArray(String section, String key)
    throws ConfigException
  {
    String value = readValue(section, key).trim();
    if (value.length() == 0) {
      return new String[0];
    }
    // Split on ',' and trim each part: " a, b ,c" gives [a, b, c], and ",a" gives ["", a]; split
    // drops trailing empty parts, so "a," gives [a].
    String[] res = value.split(",");
    for (int i = 0; i < res.length; i++) {
      res[i] = res[i].trim();
    }
    return res;
  }
  
  @Override
  public String[] readStringArrayOrDefault(String section, String key, String[] defaultValue)
  {
    try {
      return readStringArray(section, key);
    } catch (ConfigException e) {
      return defaultValue;
    }
  }
  
  @Override
  public void writeBoolean(String section, String key, boolean value)
    throws ConfigException
  {
    writeValue(section, key, Boolean.toString(value));
  }
  
  @Override
  public boolean readBoolean(String section, String key)
    throws ConfigException
  {
    String value = readValue(section, key).trim();
    // Any other text, including "yes" or "0", reads as false without an error, so
    // readBooleanOrDefault returns the default only when the read itself fails.
    return value.equalsIgnoreCase("true") || value.equals("1");
  }
  
  @Override
  public boolean readBooleanOrDefault(String section, String key, boolean defaultValue)
  {
    try {
      return readBoolean(section, key);
    } catch (ConfigException e) {
      return defaultValue;
    }
  }
  
  @Override
  public void writeInt(String section, String key, int value)
    throws ConfigException
  {
    writeValue(section, key, Integer.toString(value));
  }
  
  @Override
  public int readInt(String section, String key)
    throws ConfigException
  {
    String value = readValue(section, key);
    try {
      // Surrounding spaces are allowed, so " 42 " gives 42, while "4x" becomes a ConfigException
      // carrying the raw value, which readIntOrDefault catches.
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw new ConfigException("Niepoprawna liczba w parametrze \"" + section + "/" + key + "\": " + value, e);
    }
  }
  
  @Override
  public int readIntOrDefault(String section, String key, int defaultValue)
  {
    try {
      return readInt(section, key);
    } catch (ConfigException e) {
      return defaultValue;
    }
  }
  
  @Override
  public byte[] readBytesOrDefault(String section, String key, byte[] defaultValue)
  {
    try {
      // Invalid Base64 throws IllegalArgumentException, which is caught so a damaged value falls
      // back to the default.
      return Base64.getDecoder().decode(readValue(section, key).trim());
    } catch (ConfigException | IllegalArgumentException e) {
      return defaultValue;
    }
  }
  
  @Override
  public Color readColorOrDefault(String section, String key, Color defaultValue)
  {
    try {
      // Color.decode also accepts "0xRRGGBB" or a decimal number; text it cannot read throws
      // NumberFormatException and yields the default.
      return Color.decode(readValue(section, key).trim());
    } catch (ConfigException | NumberFormatException e) {
      return defaultValue;
    }
  }
}
