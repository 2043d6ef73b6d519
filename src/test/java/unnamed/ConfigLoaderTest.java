/*
 * Checks the file-backed ConfigStore round trip and the in-memory MemoryConfig. Section and key
 * lookups ignore case, Polish letters included, and non-ASCII names are escaped in the file, which
 * reads as US-ASCII. Missing or unparsable keys throw ConfigException unless a default is given.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigLoaderTest {

  @TempDir
  Path dir;

  @Test
  void writesAndReadsBackFileWithPolishNames () throws Exception {
    String path = dir.resolve("app.conf").toString();
    ConfigStore conf = ConfigLoader.load(path);
    conf.writeString("Zażółć", "Miasto", "Łódź");
    conf.writeInt("Zażółć", "Liczba", 12);
    conf.writeBoolean("Zażółć", "Aktywny", true);
    conf.writeString("Inna", "Lista", "a, b ,c");
    // ConfigStore.open gives a writer bound to one section; getReader gives the matching
    // section-bound reader below.
    ConfigStore.open(conf, "ScsStatusPanel").writeString("TilesDefaultPosSort", "NAME|ASC");

    // The file is read as US-ASCII: the Polish letters in the section name are written as
    // backslash escapes, and saving has left a .bak file next to it.
    String text = Files.readString(Path.of(path), StandardCharsets.US_ASCII);
    assertTrue(text.contains("Section: Za\\z\\o\\l\\c"), text);
    assertTrue(Files.exists(Path.of(path + ".bak")));

    ConfigStore again = ConfigLoader.load(path);
    assertEquals("Łódź", again.readString("ZAŻÓŁĆ", "miasto"));
    assertEquals(12, again.readInt("zażółć", "Liczba"));
    assertTrue(again.readBoolean("Zażółć", "aktywny"));
    // The list value is split on commas, and the spaces around each item are trimmed.
    assertArrayEquals(new String[] {"a", "b", "c"}, again.readStringArray("Inna", "Lista"));
    ConfigReader reader = ConfigLoader.getReader(again, "ScsStatusPanel");
    assertEquals("NAME|ASC", reader.readString("TilesDefaultPosSort"));

    assertThrows(ConfigException.class, () -> again.readString("Zażółć", "Brak"));
    // A key that exists but does not parse as a number also throws.
    assertThrows(ConfigException.class, () -> again.readInt("Zażółć", "Miasto"));
    assertEquals(7, reader.readIntOrDefault("Brak", 7));
    assertEquals("x", again.readStringOrDefault("Brak", "Miasto", "x"));
  }

  @Test
  void loadWithEntryFallsBackToUserConfigPathAndSavesIt () throws Exception {
    Path file = dir.resolve("bi.conf");
    Files.writeString(file, "Section: Application\n\tUserConfigPath: /dane\nEndSection\n");

    // Loading with a section and entry fills a missing entry from Application's UserConfigPath,
    // adds a trailing slash, and writes it to the file, where a plain reload finds it.
    ConfigLoader.load(file.toString(), "CustomerImport", "aaa");

    assertEquals("/dane/", ConfigLoader.load(file.toString()).readString("CustomerImport", "aaa"));
  }

  @Test
  void memoryConfigKeepsValuesBySection () throws Exception {
    MemoryConfig conf = new MemoryConfig();
    conf.writeInt("Sekcja", "Liczba", 2);
    // A second write to the same key replaces the first value.
    conf.writeInt("Sekcja", "Liczba", 3);

    assertEquals(3, conf.readInt("Sekcja", "Liczba"));
    // A key is found only in the section it was written to.
    assertThrows(ConfigException.class, () -> conf.readString("Inna", "Liczba"));
    conf.removeKey("Sekcja", "Liczba");
    assertThrows(ConfigException.class, () -> conf.readString("Sekcja", "Liczba"));
  }
}
