/*
 * Builds a demonstration window: a toolbar above a tab pane with three tabs, a column editor, a
 * widget panel and a form, which a TabManager manages through a FrameKeyboard. The tab guard keeps
 * the user on the form tab while its name field is empty. The toolbar opens a store dialog from
 * the platform configuration path given as the first argument, and file and directory choosers
 * whose picks are appended as rows to the table on the widget tab. main builds and shows the
 * window on the Swing event thread.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.mplatform.PlatformConfig;

/**
 * Przykład elementów okien: zakładki ze strażnikiem (formularza z pustą nazwą nie można opuścić),
 * edytor kolumn, lista podpowiadająca, układ zawijany, formularz SpringGrid, nagłówki tabeli,
 * animacja postępu, okna wyboru pliku i katalogu oraz lista sklepów M/platform z podanego pliku
 * konfiguracji serwisu.
 */
public class GuiExample {

    final JFrame frame = new JFrame("Przykład elementów okien");
    final TabManager tabs;
    final FrameKeyboard keyboard;
    final JTextField name = new JTextField(15);
    /**
     * A one-column table model shared by the toolbar choosers, which add rows to it, and the
     * widget tab's table, which shows them.
     */
    final DefaultTableModel files = new DefaultTableModel(new Object[]{"Wybrany plik lub katalog"}, 0);
    ColumnsEditorPanel editor;

    GuiExample(String platformConfig) {
        PanelContent form = new PanelContent("Formularz", form());
        this.tabs = new TabManager(new ChangeGuard() {
            @Override
            public boolean canLeave(DialogContent source) {
                // Only leaving the form tab is checked, and it is blocked while the name field is
                // empty; every other tab and every entry are allowed.
                return source != form || !GuiExample.this.name.getText().isEmpty();
            }

            @Override
            public boolean canEnter(DialogContent source) {
                return true;
            }
        }, null);
        this.tabs.setPainter(new TabPainter());
        this.keyboard = new FrameKeyboard(this.frame, this.tabs,
                LogFactory.createLogger("guiexample", System.getProperty("java.io.tmpdir") + "/", 100000, 1, Level.INFO));

        JButton stores = new JButton("Sklepy M/platform");
        // Without a configuration path the store button stays disabled, so PlatformConfig is never
        // built from null.
        stores.setEnabled(platformConfig != null);
        stores.addActionListener(e -> new StoreDialog(this.frame, true, new PlatformConfig(platformConfig)).setVisible(true));
        JButton file = new JButton("Plik...");
        file.addActionListener(e -> choose(FileChooserFactory.createChooser(".", "pom.xml")));
        JButton dir = new JButton("Katalog...");
        dir.addActionListener(e -> choose(FileChooserFactory.createDirectoryChooser(".")));
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolbar.add(stores);
        toolbar.add(file);
        toolbar.add(dir);

        this.editor = new ColumnsEditorPanel();
        this.editor.keyboard = this.keyboard;
        this.editor.title = "Podgląd";
        this.editor.windowTitle = "Kolumny";
        this.editor.useNames = false;
        // The editor offers five columns, three with captions and two with null ones. Its current
        // selection holds the first two, Kod and Nazwa.
        this.editor.tableColumns = new ColumnSet(new ColumnSet.Column("Kod", null), new ColumnSet.Column("Nazwa", null),
                new ColumnSet.Column("Cena", "Cena brutto"), new ColumnSet.Column("Ilosc", "Ilość"), new ColumnSet.Column("Vat", "Stawka VAT"));
        this.editor.currentColumns = new ColumnSet(this.editor.tableColumns.getColumns().get(0), this.editor.tableColumns.getColumns().get(1));
        this.editor.settings = new ColumnsEditorSettings(spec(), spec());
        this.keyboard.showContent(this.editor, false);
        this.editor.closeButton.setText("Zamknij");
        this.editor.addButton.setText("Dodaj");
        // Tabs open in the order editor, widgets, form, and none of them replaces the ones before
        // it.
        this.keyboard.showContent(new PanelContent("Widżety", widgets()), false);
        // Filled in before the form tab opens and before selectTab(0) leaves it, which the guard
        // would refuse while the name is empty.
        this.name.setText("Sklep 1");
        this.keyboard.showContent(form, false);
        // Selects the first tab, the column editor.
        this.tabs.selectTab(0);

        this.frame.getContentPane().add(toolbar, BorderLayout.NORTH);
        this.frame.getContentPane().add(this.tabs.tabbedPane, BorderLayout.CENTER);
        this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.frame.setSize(900, 560);
    }

    private ButtonSpec spec() {
        // The spec has no key, and it returns a blank, transparent 16 by 16 icon for whatever
        // index or state is asked. Each of the two editor settings gets its own spec.
        return this.keyboard.createSpec(null, (i, disabled) -> new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)),
                true, 100, IconPosition.ICON_ON_LEFT);
    }

    private JComponent widgets() {
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Miasto:"));
        top.add(new AutoCompleteComboBox("Gdańsk", "Gdynia", "Kraków", "Katowice", "Warszawa", "Wrocław"));
        ProgressAnimator animator = new ProgressAnimator();
        animator.start();
        top.add(animator.getIconLabel());
        JPanel wrap = new JPanel(new WrapLayout(5, 4, Orientation.Horizontal, false, null, null));
        for (int i = 1; i <= 12; i++) {
            wrap.add(new JButton("Kasa " + i));
        }
        JTable table = new JTable(this.files);
        table.getTableHeader().setDefaultRenderer(new HeaderCellRenderer());
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(top, BorderLayout.NORTH);
        panel.add(wrap, BorderLayout.CENTER);
        panel.add(new JScrollPane(table), BorderLayout.SOUTH);
        // Keeps the table at 80 pixels high so that it fits below the buttons.
        table.setPreferredScrollableViewportSize(new Dimension(400, 80));
        return panel;
    }

    private JComponent form() {
        JPanel form = new JPanel(new SpringLayout());
        String[] labels = {"Nazwa (wymagana):", "Ulica:", "Miasto:"};
        for (String label : labels) {
            form.add(new JLabel(label));
            // Only the Nazwa row uses the shared name field that the guard reads; the other rows
            // get fresh fields.
            form.add(label.startsWith("Nazwa") ? this.name : new JTextField(15));
        }
        // Lays the labels and fields out as a compact grid of three rows and two columns.
        SpringGrid.makeCompactGrid(form, labels.length, 2, 6, 6, 6, 6);
        JPanel panel = new JPanel(new BorderLayout());
        // Placing the form at NORTH keeps its rows at their preferred height instead of stretching
        // them.
        panel.add(form, BorderLayout.NORTH);
        return panel;
    }

    private void choose(JFileChooser chooser) {
        // Only an approved pick adds a row holding the chosen path; cancelling adds nothing.
        if (chooser.showDialog(this.frame, null) == JFileChooser.APPROVE_OPTION) {
            this.files.addRow(new Object[]{chooser.getSelectedFile().getPath()});
        }
    }

    /**
     * A tab showing one ready component.
     */
    static class PanelContent implements DialogContent {

        private final String title;
        private final JComponent component;
        /**
         * Set in build; reset relies on it, so build must come first.
         */
        private PanelHost host;

        PanelContent(String title, JComponent component) {
            this.title = title;
            this.component = component;
        }

        @Override
        public void build(PanelHost host) {
            this.host = host;
            // The component fills the center of the host's container, and the title comes from the
            // constructor.
            host.getContainer().add(this.component, BorderLayout.CENTER);
            host.setTitle(this.title);
        }

        @Override
        public Component getContentComponent() {
            return this.component;
        }

        @Override
        public Dimension getPreferredSize() {
            return this.component.getPreferredSize();
        }

        @Override
        public Component getFocusComponent() {
            return this.component;
        }

        @Override
        public Point getLocation() {
            return null;
        }

        @Override
        public boolean isResizable() {
            return true;
        }

        @Override
        public boolean isMovable() {
            return false;
        }

        @Override
        public boolean isModal() {
            return false;
        }

        @Override
        public void unbindKeys() {
        }

        @Override
        public void resetKeyboard() {
        }

        @Override
        public void setBusy(boolean busy) {
        }

        /**
         * Closes the tab.
         */
        @Override
        public void reset(boolean clearData) {
            this.host.clearPanel();
        }
    }

    public static void main(String[] args) {
        // The optional first argument is the platform configuration path, and the window is built
        // and shown on the Swing event thread.
        SwingUtilities.invokeLater(() -> new GuiExample(args.length > 0 ? args[0] : null).frame.setVisible(true));
    }
}
