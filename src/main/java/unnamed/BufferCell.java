/*
 * A label that starts by showing a group name over a no-change line, and that show() rewrites with
 * the current time, the register's number and name, and one of three connection texts.
 */
package unnamed;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Side-panel cell of a shop group: the last POS of the group whose state changed.
 */
class BufferCell extends JLabel {
    final String groupName;

    BufferCell(String groupName) {
        this.groupName = groupName;
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        setText("<html><b>" + groupName + "</b><br>bez zmian</html>");
    }

    /**
     * The text is chosen by CellStyleConverter.stateOf: 2 gives disconnected, 1 gives server
     * error, and any other value gives connected. A null advance name adds nothing after the
     * number, but getAdvance() itself must not be null.
     */
    void show(PosState state) {
        String name = state.getAdvance().getName() == null ? "" : " " + state.getAdvance().getName();
        String text = CellStyleConverter.stateOf(state) == 2 ? "rozłączona" : CellStyleConverter.stateOf(state) == 1 ? "błąd serwera" : "połączona";
        setText("<html><b>" + groupName + "</b><br>" + DateTimeFactory.now().format("HH:mm:ss") + " kasa " + state.getNumber() + name + ":<br>" + text + "</html>");
    }
}
