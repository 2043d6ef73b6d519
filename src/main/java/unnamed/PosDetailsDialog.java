/*
 * Builds a modal-less detail dialog for one POS from its PosState and optional shop settings. Each
 * label and value pair goes into a two-column grid, and a close button sits below it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.keyboard.KeyBindings;

/**
 * Details of one POS: its shop, type, server, sessions, delay, errors and clock warning.
 */
class PosDetailsDialog extends JDialog {
    /**
     * Zero rows lets the grid grow one row for each label and value pair added by row.
     */
    private final JPanel rows = new JPanel(new GridLayout(0, 2, 8, 2));
    private final Font font;

    PosDetailsDialog(AppFrame frame, Font font, KeyBindings keyboard, PosState pos, ConfigSettings shop) {
        super(frame, "Kasa nr " + pos.getNumber());
        this.font = font;
        row("Numer kasy", String.valueOf(pos.getNumber()));
        row("Nazwa", pos.getAdvance().getName());
        row("Typ stanowiska", pos.getAdvance().getTypeName());
        // With no shop settings, the warehouse and shop rows stay blank instead of failing.
        row("Magazyn", shop == null ? "" : shop.getWarehouseName());
        row("Sklep", shop == null ? "" : shop.getShopName() + ", " + shop.getStreet() + " " + shop.getPostalCode() + " " + shop.getCity());
        row("ScServer", pos.getScServerName());
        // Code 2 and code 1 each get their own label, and any other value shows the connected
        // label. For example, stateOf returning 0 gives "połączona".
        row("Stan", CellStyleConverter.stateOf(pos) == 2 ? "rozłączona" : CellStyleConverter.stateOf(pos) == 1 ? "błąd serwera" : "połączona");
        row("Początek sesji", date(pos.getSessionStart()));
        row("Koniec sesji", date(pos.getSessionStop()));
        row("Opóźnienie [min]", String.valueOf(pos.getMinutesLate()));
        // Shows only the message of the latest error; earlier errors appear just as a count on the
        // next row.
        row("Błąd serwera", pos.getLastError() == null ? "" : pos.getLastError().getException().getMessage());
        row("Wcześniejsze błędy serwera", String.valueOf(pos.getErrors().length));
        row("Błędy kasy", String.valueOf(pos.getClientStatuses().length));
        row("Ostrzeżenie", pos.getWarning());
        getContentPane().add(rows);
        JButton close = new JButton("Zamknij");
        close.setFont(font);
        close.addActionListener(e -> dispose());
        getContentPane().add(close, BorderLayout.SOUTH);
    }

    private static String date(ChangeDate date) {
        return date == null ? "" : date.format("dd.MM.yyyy HH:mm:ss");
    }

    /**
     * A null value becomes an empty label, so callers may pass getters that return null.
     */
    private void row(String label, String value) {
        JLabel l = new JLabel(label + ":");
        JLabel v = new JLabel(value == null ? "" : value);
        l.setFont(font);
        v.setFont(font);
        rows.add(l);
        rows.add(v);
    }
}
