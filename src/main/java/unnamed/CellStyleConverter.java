package unnamed;

import java.awt.Color;

/**
 * Turns the POS states of a tile into its text and colour: red when a POS is disconnected, orange
 * when the server reported an error, the tile's own background when all are connected, grey when
 * it has no POS. A POS tile tells also whether its session is open or when it ended. Tiles
 * smaller than 90 px show only the title and the state.
 */
class CellStyleConverter {
    static final Color DISCONNECTED = new Color(0xEF9A9A);
    static final Color SERVER_ERROR = new Color(0xFFCC80);
    static final Color NO_POS = new Color(0xE0E0E0);

    private CellStyle style = null;

    void setStyle(CellStyle style) {
        this.style = style;
    }

    /**
     * 0 connected, 1 error on the server, 2 disconnected.
     */
    static int stateOf(PosState state) {
        if (state.isDisconnected()) {
            return 2;
        }
        return state.getLastError() != null ? 1 : 0;
    }

    void apply(StatusCell cell) {
        PosState[] states = cell.getStates();
        int disconnected = 0;
        int errors = 0;
        for (PosState s : states) {
            if (stateOf(s) == 2) disconnected++;
            if (stateOf(s) == 1) errors++;
        }
        String state;
        if (states.length == 0) {
            state = "Brak kas";
        } else if (cell.single) {
            state = stateOf(states[0]) == 2 ? "Rozłączona" : stateOf(states[0]) == 1 ? "Błąd serwera" : "Połączona";
            if (states[0].getMinutesLate() > 0) {
                state += "<br>" + states[0].getMinutesLate() + " min";
            }
            ChangeDate start = states[0].getSessionStart();
            ChangeDate stop = states[0].getSessionStop();
            if (start != null) {
                state += stop != null && start.compareTo(stop) <= 0 ? "<br>koniec " + stop.format("HH:mm:ss") : "<br>w sesji";
            }
        } else {
            state = "Kasy: " + states.length + "<br>rozłączone: " + disconnected + "<br>z błędem: " + errors;
        }
        boolean small = style.getCellSize().intValue() < 90;
        cell.setText("<html><center><b>" + cell.title + "</b>" + (small ? "" : "<br>" + cell.subtitle) + "<br>" + state + "</center></html>");
        cell.setBackground(states.length == 0 ? NO_POS : disconnected > 0 ? DISCONNECTED : errors > 0 ? SERVER_ERROR : cell.cellBackground);
    }
}
