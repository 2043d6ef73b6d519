package unnamed;

import java.util.ArrayList;

/**
 * One "Section:" block of a FileConfig: its ConfigLine lines and the comment lines written before
 * it.
 */
class ConfigSection
{
  private final String name;
  ArrayList lines = new ArrayList();
  ArrayList comments = new ArrayList();
  
  ConfigSection(String name)
  {
    this.name = name;
  }
  
  String getName()
  {
    return this.name;
  }
}
