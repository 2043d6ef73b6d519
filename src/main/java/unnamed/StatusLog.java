/*
 * Serves as the list model of the status list; each line is a StatusEntry formatted with its time,
 * source name and result text.
 */
package unnamed;

import java.awt.EventQueue;

import javax.swing.DefaultListModel;

/**
 * The newest refresh results first, at most 100.
 */
class StatusLog extends DefaultListModel<String> {

    void addSuccess(StatusEntry entry) {
        addLine(entry.format("odświeżono"));
    }

    void addError(StatusEntry entry) {
        addLine(entry.format("błąd odświeżania"));
    }

    void addNoConnection(StatusEntry entry) {
        addLine(entry.format("brak połączenia"));
    }

    /**
     * The change runs on the event dispatch thread with the newest line at index 0; when the size
     * reaches 101, the entry at index 100 (the oldest) is removed, keeping 100.
     */
    private void addLine(final String line) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                add(0, line);
                if (size() > 100) {
                    removeElementAt(100);
                }
            }
        });
    }
}
