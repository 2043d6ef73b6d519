package unnamed;

import java.util.ArrayList;

/**
 * The sections of a FileConfig in file order. Section names and keys match without regard to
 * case; the first matching section wins.
 */
class ConfigSectionList
{
  private final ArrayList<ConfigSection> sections = new ArrayList<ConfigSection>();
  
  void clear()
  {
    this.sections.clear();
  }
  
  int size()
  {
    return this.sections.size();
  }
  
  ConfigSection get(int index)
  {
    return this.sections.get(index);
  }
  
  /**
   * The file is read when the store opens, and every change goes through this list, so it never
   * needs reading again.
   */
  boolean needsReload()
  {
    return false;
  }
  
  void addLine(String section, ConfigLine line)
  {
    find(section).lines.add(line);
  }
  
  void addComments(ArrayList comments, String section)
  {
    find(section).comments.addAll(comments);
  }
  
  /**
   * Null when the section or the key is missing. Comment lines are skipped.
   */
  String getValue(String section, String key)
  {
    for (ConfigSection s : this.sections) {
      if (s.getName().compareToIgnoreCase(section) == 0) {
        for (Object o : s.lines) {
          ConfigLine cl = (ConfigLine)o;
          if (!cl.comment && cl.key.compareToIgnoreCase(key) == 0) {
            return cl.value;
          }
        }
        return null;
      }
    }
    return null;
  }
  
  /**
   * The first section with this name, added at the end when there is none.
   */
  private ConfigSection find(String section)
  {
    for (ConfigSection s : this.sections) {
      if (s.getName().compareToIgnoreCase(section) == 0) {
        return s;
      }
    }
    ConfigSection s = new ConfigSection(section);
    this.sections.add(s);
    return s;
  }
}
