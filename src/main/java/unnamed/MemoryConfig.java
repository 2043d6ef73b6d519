/*
 * Holds values in memory only, as a map from section name to a map from key to value; names match
 * exactly, case included. A section's map is created on its first write. Reading or removing a
 * missing section or key throws ConfigException.
 */
package unnamed;

import java.util.HashMap;

class MemoryConfig extends ConfigBase implements ConfigStore
{
  HashMap sections = new HashMap();
  
  @Override
  protected String readValue(String section, String key) throws ConfigException
  {
    String res = (String)getSection(section).get(key);
    
    if (res == null) {
      throw new ConfigException("Nie znaleziono parametru \"" + section + "/" + key + "\"");
    }
    
    return res;
  }
  

  @Override
  public void removeKey(String section, String key)
    throws ConfigException
  {
    String res = (String)getSection(section).remove(key);
    
    if (res == null) {
      throw new ConfigException("Nie znaleziono parametru \"" + section + "/" + key + "\"");
    }
  }
  

  @Override
  protected void writeValue(String section, String key, String value)
  {
    HashMap hm = (HashMap)this.sections.get(section);
    
    if (hm == null) {
      hm = new HashMap();
      this.sections.put(section, hm);
    }
    
    // A later write to the same key replaces its value.
    hm.put(key, value);
  }
  

  /**
   * Shared by readValue and removeKey, so both report a missing section the same way.
   */
  private HashMap getSection(String section)
    throws ConfigException
  {
    HashMap hm = (HashMap)this.sections.get(section);
    
    if (hm == null) {
      throw new ConfigException("Nie znaleziono sekcji o nazwie \"" + section + "\"");
    }
    
    return hm;
  }
}
