package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WidgetsHelpersTest {

    @TempDir
    Path dir;

    @Test
    void comboNarrowsWrapWrapsGridAlignsChooserFilters() throws Exception {
        AutoCompleteComboBox combo = new AutoCompleteComboBox("Gdańsk", "Gdynia", "Kraków");
        // What the typing task shows (its popup needs a display).
        combo.applyModel(AutoCompleteComboBox.filterItems(combo.items, "gd"), "gd");
        assertEquals(2, combo.getItemCount());
        assertEquals("Gdynia", combo.getItemAt(1));
        combo.setEditorText("Elbląg");
        combo.handleKeyPressed(new KeyEvent(combo, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        combo.setEditorText("");
        new FilterPopupTask(combo).run();
        assertEquals("[Elbląg, Gdańsk, Gdynia, Kraków]", combo.items.toString());

        JPanel wrap = new JPanel(new WrapLayout(5, 1, Orientation.Horizontal, false, null, null));
        for (int i = 0; i < 3; i++) {
            JButton b = new JButton();
            b.setPreferredSize(new Dimension(50, 20));
            wrap.add(b);
        }
        wrap.setSize(120, 100);
        wrap.doLayout();
        assertEquals("5,5 60,5 5,30", positions(wrap.getComponents()));
        // A bordered panel: rows and columns start inside the border, also after a wrap.
        wrap.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        wrap.setSize(160, 100);
        wrap.doLayout();
        assertEquals("25,15 80,15 25,40", positions(wrap.getComponents()));
        JPanel column = new JPanel(new WrapLayout(5, 1, Orientation.Vertical, false, null, null));
        column.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        for (Component b : wrap.getComponents()) {
            column.add(b);
        }
        column.setSize(200, 70);
        column.doLayout();
        assertEquals("25,15 25,40 80,15", positions(column.getComponents()));

        JPanel form = new JPanel(new SpringLayout());
        form.add(new JLabel("Nazwa:"));
        form.add(new JTextField(10));
        form.add(new JLabel("Kod pocztowy:"));
        form.add(new JTextField(5));
        SpringGrid.makeCompactGrid(form, 2, 2, 6, 6, 6, 6);
        form.setSize(form.getPreferredSize());
        form.doLayout();
        assertEquals(form.getComponent(1).getX(), form.getComponent(3).getX());
        assertEquals(form.getComponent(1).getWidth(), form.getComponent(3).getWidth());

        Files.createFile(dir.resolve("POM.XML"));
        Files.createFile(dir.resolve("other.txt"));
        FileFilter filter = FileChooserFactory.createChooser(dir.toString(), "pom.xml").getFileFilter();
        assertTrue(filter.accept(dir.resolve("POM.XML").toFile()));
        assertFalse(filter.accept(dir.resolve("other.txt").toFile()));
        assertTrue(filter.accept(dir.toFile()));
        assertTrue(FileChooserFactory.createChooser(dir.toString(), null).getFileFilter().accept(dir.resolve("other.txt").toFile()));
        JFileChooser dirs = FileChooserFactory.createDirectoryChooser(dir.toString());
        assertEquals(JFileChooser.DIRECTORIES_ONLY, dirs.getFileSelectionMode());
        assertEquals(new File(dir.toString()), dirs.getCurrentDirectory());
    }

    private static String positions(Component[] components) {
        StringBuilder s = new StringBuilder();
        for (Component c : components) {
            s.append(s.length() > 0 ? " " : "").append(c.getX()).append(',').append(c.getY());
        }
        return s.toString();
    }

    @Test
    void replFlagsNormalizedListAndItemTypes() throws Exception {
        Path conf = dir.resolve("repl.conf");
        Files.writeString(conf, "Section: Repl\nSkipCentralStock: false\nEndSection\n");
        ReplConfig repl = new ReplConfig(ConfigLoader.getReader(ConfigLoader.load(conf.toString()), "Repl"));
        assertTrue(repl.getShowShops());
        assertFalse(repl.getSkipCentralStock());

        List<String> names = Arrays.asList("Sklep Centralny", "ab c");
        assertTrue(Util.containsNormalized(names, "SKLEPCENTRALNY"));
        assertTrue(Util.containsNormalized(names, "A BC"));
        assertFalse(Util.containsNormalized(names, "ab\tc"));

        for (ItemType type : ItemType.values()) {
            assertEquals(type, ItemTypeMapper.fromCode(ItemTypeMapper.toCode(type)));
        }
        assertEquals(6, ItemTypeMapper.toCode(ItemType.GASTROSET));
        assertEquals(ItemType.ARTICLE, ItemTypeMapper.fromCode(9));
    }
}
