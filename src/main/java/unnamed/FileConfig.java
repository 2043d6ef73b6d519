/*
 * Keeps a configuration file in memory as a list of named sections and writes it back whole. The
 * file holds 'Section: name' lines, indented 'key: value' lines, an 'EndSection' line and '#'
 * comments. loadFile parses the file into sections and header lines, and saveFile rebuilds the
 * text from them through a temporary file. readValue and removeKey reload first when the section
 * list reports it needs reloading, and writes and removals rewrite the file when auto-save is on.
 * All three are synchronized on the instance.
 */
package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

class FileConfig extends ConfigBase
{
  private String filePath = "";
  
  /**
   * Splits the file into lines at CR or LF bytes and sorts each line by how it starts. 'Section:'
   * opens a section and 'EndSection' closes it. '#' lines and blank lines inside a section are
   * kept as raw bytes, and all other lines are parsed as key lines. '#' lines met outside a
   * section wait in cs and are handed with addComments to the section open at the next EndSection;
   * those still waiting at the end replace header. A missing file leaves the sections empty, and
   * I/O errors are printed, not thrown.
   */
  private void loadFile(String filePath, ConfigSectionList sections, ArrayList header)
  {
    File f = new File(filePath);
    byte[] bBuf = new byte[4096];
    RandomAccessFile file = null;
    String section = "";
    
    ArrayList cs = new ArrayList();
    
    sections.clear();
    
    if (f.exists())
    {
      try
      {
        boolean done = false;
        file = new RandomAccessFile(f, "r");
        while (!done)
        {
          int i = 0;
          try
          {
            while (true)
            {
              byte b = file.readByte();
              if ((b == 10) || (b == 13))
              {
                // treat CRLF / LFCR as a single line break
                b = file.readByte();
                if ((b != 10) && (b != 13))
                  file.seek(file.getFilePointer() - 1L);
                break;
              }
              
              bBuf[(i++)] = b;
            }
          }
          catch (EOFException e) {
            // The bytes read before the end of file still form a last line, which is handled below
            // before the loop stops.
            done = true;
          }
          

          String line = new String(bBuf, 0, i).trim();
          

          // Blank lines outside a section are dropped; inside one they are stored as raw lines, so
          // saving keeps them.
          if (line.length() == 0) { if (section.trim().length() <= 0)
              continue;
            sections.addLine(section, new ConfigLine(this, bBuf, i));


          }
          else if (line.startsWith("#")) { if (section.trim().length() == 0) {
              cs.add(new ConfigLine(this, bBuf, i));
            } else {
              sections.addLine(section, new ConfigLine(this, bBuf, i));
            }
            

          }
          else if (line.startsWith("Section:"))
          {
            String[] tmps = line.split(":");
            // A section name that contains a colon splits into more than two parts and leaves the
            // current section unchanged.
            if (tmps.length == 2) {
              section = CharEscaper.unescape(tmps[1].trim());
            }
            
          }
          else if (line.startsWith("EndSection"))
          {
            sections.addComments(cs, section);
            cs.clear();
            section = "";
            
          }
          else
          {
            ConfigLine param = new ConfigLine(this);
            try {
              param.parse(line);
              sections.addLine(section, param);
            }
            catch (IllegalArgumentException e) {
              e.printStackTrace();
            }
          } }
        
        // comment lines left after the last section
        if (cs.size() > 0) {
          // header is replaced only when trailing comments exist; otherwise the lines from an
          // earlier load stay.
          header.clear();
          for (int i = 0; i < cs.size(); i++) {
            header.add(cs.get(i));
          }
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      finally
      {
        if (file != null)
        {
          try {
            file.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
  
  /**
   * Copies the current file to '.bak', writes every section to '.tmp' and then copies that over
   * the file, so a failure while writing '.tmp' leaves the original untouched. Each section is
   * written as its stored comments, its Section line, its lines, its EndSection line and a blank
   * line, with key lines indented by a tab. Header lines come last. Key lines are escaped before
   * being encoded as US-ASCII.
   */
  private void saveFile(String filePath, ConfigSectionList sections, ArrayList header)
    throws ConfigException
  {
    File f = new File(filePath);
    File bFile = new File(filePath + ".bak");
    File tmpFile = new File(filePath + ".tmp");
    

    String lsep = System.getProperty("line.separator");
    RandomAccessFile file = null;
    try
    {
      if (f.exists()) {
        Files.copy(f.toPath(), bFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      
      if (tmpFile.exists()) {
        tmpFile.delete();
      }
      file = new RandomAccessFile(tmpFile, "rw");
      
      for (int i = 0; i < sections.size(); i++) {
        for (int j = 0; j < sections.get(i).comments.size(); j++) {
          file.write(((ConfigLine)sections.get(i).comments.get(j)).toBytes());
          file.write(lsep.getBytes());
        }
        
        file.write(CharEscaper.escape("Section: " + sections.get(i).getName()).getBytes("US-ASCII"));
        file.write(lsep.getBytes());
        for (int j = 0; j < sections.get(i).lines.size(); j++) {
          ConfigLine cl = (ConfigLine)sections.get(i).lines.get(j);
          if (cl.comment) {
            file.write(cl.toBytes());
          } else {
            // Tab byte; loadFile trims each line, so the indent is not read back as part of the
            // key.
            file.write(9);
            file.write(cl.toText().getBytes("US-ASCII"));
          }
          file.write(lsep.getBytes());
        }
        
        file.write(CharEscaper.escape("EndSection: " + sections.get(i).getName()).getBytes("US-ASCII"));
        file.write(lsep.getBytes());
        file.write(lsep.getBytes());
      }
      
      for (int i = 0; i < header.size(); i++) {
        file.write(((ConfigLine)header.get(i)).toBytes());
        file.write(lsep.getBytes());
      }
      
      file.close();
      
      Files.copy(tmpFile.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
      tmpFile.delete();
    }
    catch (FileNotFoundException e) {
      throw new ConfigException(e.getMessage(), e);
    }
    catch (IOException e) {
      throw new ConfigException(e.getMessage(), e);
    }
    finally
    {
      // A failed write still releases the .tmp file.
      if (file != null)
      {
        try {
          file.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  private ConfigSectionList sections = new ConfigSectionList();
  private ArrayList headerLines = new ArrayList();
  
  private ArrayList unusedLines = new ArrayList();
  private String configDir = "";
  
  /**
   * Loads the file, then reads the configuration directory from (section, entry). If that fails it
   * falls back to Application/UserConfigPath, and then to an empty string, which gets no trailing
   * separator. The value is written back to (section, entry) only when the first read failed, and
   * a failure of that write is ignored.
   */
  public FileConfig(String filePath, String section, String entry)
  {
    this.filePath = filePath;
    loadFile(this.filePath, this.sections, this.headerLines);
    try
    {
      this.configDir = readString(section, entry);
      String fileSep = System.getProperty("file.separator");
      if (!this.configDir.endsWith(fileSep))
        this.configDir = (this.configDir + fileSep);
    } catch (ConfigException e) {
      try {
        this.configDir = readString("Application", "UserConfigPath");
        String fileSep = System.getProperty("file.separator");
        if (!this.configDir.endsWith(fileSep))
          this.configDir = (this.configDir + fileSep);
      } catch (ConfigException e2) {
        this.configDir = "";
        e.printStackTrace();
      }
      try {
        writeString(section, entry, this.configDir);
      }
      catch (ConfigException e3) {}
    }
  }
  
  public FileConfig(String filePath)
  {
    this.filePath = filePath;
    loadFile(this.filePath, this.sections, this.headerLines);
    this.configDir = "";
  }
  
  /**
   * Section and key names match ignoring case. A matching key line in each section of that name
   * gets the new value. When the first such section lacks the key, a new line is appended there;
   * when no section matches, the line goes to sections.addLine. An existing line keeps its
   * verbatim flag, so its new value is saved after '$' without escaping.
   */
  @Override
  protected synchronized void writeValue(String section, String key, String value)
    throws ConfigException
  {
    boolean done = false;
    
    for (int i = 0; i < this.sections.size(); i++) {
      if (this.sections.get(i).getName().compareToIgnoreCase(section) == 0) {
        for (int j = 0; j < this.sections.get(i).lines.size(); j++) {
          if ((!((ConfigLine)this.sections.get(i).lines.get(j)).comment) && 
            (((ConfigLine)this.sections.get(i).lines.get(j)).key.compareToIgnoreCase(key) == 0)) {
            ((ConfigLine)this.sections.get(i).lines.get(j)).value = new String(value);
            done = true;
            break;
          }
        }
        


        if (!done) {
          this.sections.get(i).lines.add(new ConfigLine(this, key, value));
        }
        done = true;
        if (isAutoSave())
          saveFile(this.filePath, this.sections, this.headerLines);
      }
    }
    if (!done) {
      this.sections.addLine(section, new ConfigLine(this, key, value));
      if (isAutoSave())
        saveFile(this.filePath, this.sections, this.headerLines);
      done = true;
    }
  }
  
  /**
   * Looks the value up in the section list after any pending reload; a missing value becomes a
   * ConfigException naming the key.
   */
  @Override
  protected synchronized String readValue(String section, String key)
    throws ConfigException
  {
    if (this.sections.needsReload())
      loadFile(this.filePath, this.sections, this.headerLines);
    String value = this.sections.getValue(section, key);
    if (value == null) {
      throw new ConfigException("Nie znaleziono parametru: " + key);
    }
    return value;
  }
  


  /**
   * Deletes the first non-comment line with the key, matching names ignoring case, and saves only
   * when a line was removed. An absent key or section is not an error.
   */
  @Override
  public synchronized void removeKey(String section, String key)
    throws ConfigException
  {
    if (this.sections.needsReload())
      loadFile(this.filePath, this.sections, this.headerLines);
    
    // only the first section with a matching name is searched
    for (int i = 0; i < this.sections.size(); i++) {
      if (this.sections.get(i).getName().compareToIgnoreCase(section) == 0) {
        for (int j = 0; j < this.sections.get(i).lines.size(); j++) {
          if ((!((ConfigLine)this.sections.get(i).lines.get(j)).comment) && 
            (((ConfigLine)this.sections.get(i).lines.get(j)).key.compareToIgnoreCase(key) == 0)) {
            this.sections.get(i).lines.remove(j);
            if (isAutoSave())
              saveFile(this.filePath, this.sections, this.headerLines);
            return;
          }
        }
        break;
      }
    }
  }
}
