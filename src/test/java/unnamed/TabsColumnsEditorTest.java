package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class TabsColumnsEditorTest {

    @Test
    void guardedTabsSelectNewTabsKeepRefusedOnesAndClose() {
        List<DialogContent> refusing = new ArrayList<>();
        TabManager tabs = new TabManager(new ChangeGuard() {
            @Override
            public boolean canLeave(DialogContent source) {
                return !refusing.contains(source);
            }

            @Override
            public boolean canEnter(DialogContent source) {
                return true;
            }
        }, null);
        FrameKeyboard keyboard = new FrameKeyboard(null, tabs, null);
        GuiExample.PanelContent first = new GuiExample.PanelContent("Pierwsza", new JLabel("1"));
        List<Boolean> secondBusy = new ArrayList<>();
        GuiExample.PanelContent second = new GuiExample.PanelContent("Druga", new JLabel("2")) {
            @Override
            public void setBusy(boolean busy) {
                secondBusy.add(busy);
            }
        };
        keyboard.showContent(first, false);
        keyboard.showContent(second, false);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Druga", tabs.tabbedPane.getTitleAt(tabs.tabbedPane.getSelectedIndex()));

        refusing.add(second);
        tabs.selectTab(0);
        assertEquals(1, tabs.tabbedPane.getSelectedIndex());
        refusing.clear();
        tabs.selectTab(0);
        assertEquals(0, tabs.tabbedPane.getSelectedIndex());

        first.reset(false);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Druga", tabs.tabbedPane.getTitleAt(0));
        keyboard.showContent(new GuiExample.PanelContent("Trzecia", new JLabel("3")), true);
        // Closing the only tab leaves its content inactive: it is not selected again on the way out.
        assertEquals(Boolean.FALSE, secondBusy.get(secondBusy.size() - 1));
        assertEquals("Trzecia", tabs.tabbedPane.getTitleAt(0));
        assertEquals(1, tabs.getTabCount());
    }

    @Test
    void columnsEditorAddsRemovesSeveralAndReordersWithPreview() {
        TabManager tabs = new TabManager(null, null);
        FrameKeyboard keyboard = new FrameKeyboard(null, tabs, LogFactory.createLogger("t", System.getProperty("java.io.tmpdir") + "/", 1000, 1, Level.OFF));
        ColumnsEditorPanel editor = new ColumnsEditorPanel();
        editor.keyboard = keyboard;
        editor.useNames = false;
        editor.tableColumns = new ColumnSet(new ColumnSet.Column("A", null), new ColumnSet.Column("B", "Bb"),
                new ColumnSet.Column("C", null), new ColumnSet.Column("D", null), new ColumnSet.Column("E", null));
        editor.currentColumns = new ColumnSet(editor.tableColumns.getColumns().get(0));
        editor.config = new ColumnsEditorConfig((i, disabled) -> new javax.swing.ImageIcon(new java.awt.image.BufferedImage(8, 8, 2)),
                keyboard.createSpec(null, null, true, 50, IconPosition.ICON_ON_LEFT));
        keyboard.showContent(editor, false);
        assertEquals("Zamknij", editor.addButton.getText());

        editor.table.setRowSelectionInterval(1, 4);
        editor.addButton.doClick();
        assertEquals("A B C D E", names(editor.currentColumns));
        assertEquals("Bb", editor.previewPanel.preview.getColumnName(1));

        // Several rows at once: the second and the fourth go, whatever their order of selection.
        editor.previewPanel.columns.getTable().setRowSelectionInterval(1, 1);
        editor.previewPanel.columns.getTable().addRowSelectionInterval(3, 3);
        ((JButton) ((Container) editor.previewPanel.getComponent()).getComponent(2)).doClick();
        assertEquals("A C E", names(editor.currentColumns));
        assertEquals(5, editor.tableColumns.getColumns().size());

        editor.previewPanel.refresh();
        editor.previewPanel.preview.getColumnModel().moveColumn(0, 2);
        assertEquals("C E A", names(editor.currentColumns));

        ColumnSet.Column c = editor.currentColumns.getColumns().get(0);
        editor.close();
        assertEquals(0, tabs.getTabCount());
        assertSame(c, editor.currentColumns.getColumns().get(0));
    }

    private static String names(ColumnSet set) {
        return set.getColumns().stream().map(ColumnSet.Column::getName).collect(Collectors.joining(" "));
    }
}
