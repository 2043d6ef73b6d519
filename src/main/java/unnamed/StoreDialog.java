package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import pl.com.galnolix.mplatform.PlatformConfig;

/**
 * List of the M/platform shops of the service's configuration. With editable set, the shop id
 * (MCUID) and the default register number can be changed and saved back to the configuration
 * while the service does not hold it locked.
 */
class StoreDialog extends JDialog implements FormWindow {

    boolean editable;
    private final PlatformConfig config;
    private final ArrayList stores = new ArrayList();
    final JTable table;

    StoreDialog(Frame owner, boolean editable, PlatformConfig config) {
        super(owner, "Sklepy M/platform");
        this.setLocationRelativeTo(owner);
        this.editable = editable;
        this.config = config;
        StoreTableModel model = new StoreTableModel(this, StoreColumn.values(), this.stores);
        this.table = new JTable(model);
        this.table.setRowHeight(24);
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = this.table.getColumnModel().getColumn(i);
            column.setPreferredWidth(model.getColumnWidth(i));
            column.setHeaderValue(model.getColumn(i).getText());
            column.setHeaderRenderer(new HeaderCellRenderer());
            DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
            renderer.setHorizontalAlignment(model.getColumnAlignment(i));
            column.setCellRenderer(renderer);
        }
        this.reload();
        this.table.setPreferredScrollableViewportSize(new Dimension(model.getPreferredWidth(), model.getPreferredHeight()));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button("Zapisz", new ConditionalListener(this, new RefreshListener(this))));
        buttons.add(button("Wczytaj ponownie", new DelegatingListener(this, new ReloadListener(this))));
        buttons.add(button("Zamknij", new CloseListener(this)));
        this.getContentPane().add(new JScrollPane(this.table), BorderLayout.CENTER);
        this.getContentPane().add(buttons, BorderLayout.SOUTH);
        this.pack();
    }

    private static JButton button(String text, java.awt.event.ActionListener listener) {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        return button;
    }

    /**
     * Writes the shown shop ids and register numbers to the configuration and redraws the table.
     */
    void refresh() {
        if (this.table.isEditing()) {
            this.table.getCellEditor().stopCellEditing();
        }
        try {
            this.config.saveStores(this.stores);
        } catch (ConfigException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        this.table.repaint();
    }

    /**
     * Reads the shops from the configuration again; changes not saved are lost.
     */
    void reload() {
        if (this.table.isEditing()) {
            this.table.getCellEditor().cancelCellEditing();
        }
        this.stores.clear();
        try {
            this.stores.addAll(this.config.loadShops(false));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        this.table.revalidate();
        this.table.repaint();
    }

    /**
     * Saving needs an editable list and a configuration the service is not working with.
     */
    boolean isActionAllowed() {
        return this.editable && !this.config.isLocked();
    }

    @Override
    public void close() {
        this.setVisible(false);
        this.dispose();
    }
}
