package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.mplatform.PlatformConfig;

class StoreDialogTest {

    @TempDir
    Path dir;

    @Test
    void editsShopIdsSavesReloadsAndCloses() throws Exception {
        // Needs a display: CI runs the tests under xvfb-run.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Path conf = dir.resolve("pcmplatform.conf");
        Files.copy(Paths.get("src/main/resources/pcmplatform.conf"), conf);
        SwingUtilities.invokeAndWait(() -> {
            StoreDialog dialog = new StoreDialog(null, true, new PlatformConfig(conf.toString()));
            JTable table = dialog.table;
            assertEquals("Nazwa|Nr sklepu|Id sklepu|Domyślny numer kasy", String.join("|", table.getColumnName(0),
                    table.getColumnName(1), table.getColumnName(2), table.getColumnName(3)));
            assertEquals("Sklep 2|2|M2|1", row(table, 1));
            assertFalse(table.isCellEditable(0, 0));

            table.setValueAt("M9", 1, 2);
            table.setValueAt("3", 1, 3);
            click(dialog, "Zapisz");
            table.setValueAt("X", 0, 2);
            click(dialog, "Wczytaj ponownie");
            assertEquals("Sklep 1|1|M1|1", row(table, 0));
            assertEquals("Sklep 2|2|M9|3", row(table, 1));

            // A list opened read-only saves nothing.
            StoreDialog readOnly = new StoreDialog(null, false, new PlatformConfig(conf.toString()));
            readOnly.table.getModel().setValueAt("M0", 0, 2);
            click(readOnly, "Zapisz");
            readOnly.reload();
            assertEquals("Sklep 1|1|M1|1", row(readOnly.table, 0));

            dialog.setVisible(true);
            click(dialog, "Zamknij");
            assertFalse(dialog.isDisplayable());
            readOnly.dispose();
        });
    }

    private static String row(JTable table, int row) {
        return table.getValueAt(row, 0) + "|" + table.getValueAt(row, 1) + "|" + table.getValueAt(row, 2) + "|" + table.getValueAt(row, 3);
    }

    private static void click(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                ((AbstractButton) k).doClick();
            } else if (k instanceof Container) {
                click((Container) k, text);
            }
        }
    }
}
